public final class Layout {
	
	private static int screenWidth = 240;

	/**
	 * Derived from the width: 240 - 33 = 207.
	 */
	public static int gameHeight = screenWidth - 33;
	
	
	public static int cellSize = 32;
	public static int hudHeight = 40;
	


	/**
	 * This copies cellSize once at class initialisation, so later changes to cellSize do not reach
	 * it.
	 */
	public static int cellSizeAlias = Layout.cellSize;
	
}
