public final class Layout {
	
	private static int screenWidth = 240;

	/**
	 * Derived from the width: 240 - 33 = 207.
	 */
	public static int rightWallX = screenWidth - 33;
	
	
	public static int leftWallX = 32;
	public static int jellyStartY = 40;
	


	/**
	 * This copies leftWallX once at class initialisation, so later changes to leftWallX do not
	 * reach it.
	 */
	public static int jellyAnchorX = Layout.leftWallX;
	
}
