/*
 * Holds static lookup data for level sprites and the helpers that draw them. loadData fills three
 * tables of four-short rows and three tables of byte records from a classpath resource.
 * drawSpriteGroup, drawFrameSet and drawEffectSet then walk those record tables five bytes at a
 * time, turning each record into a SpriteRenderer.addImageRegion call placed at an offset from the
 * given point. drawToilet, drawRake and drawElephant use the same record layout, but with records
 * built inline and rows taken from fixed byte tables. The set* methods write shared static fields
 * instead of returning values, and loadData must run before any method that indexes the loaded
 * tables, or those methods fail on null arrays.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LevelMap {

	static short[] codes = new short[]{ 0x7f, 0x17f, 0x87, 32, 60 };

	/**
	 * Passed as the last argument of addImageRegion by drawFrameSet and drawEffectSet; drawToilet
	 * uses blendMode + 1 for its extra passes.
	 */
	static byte blendMode;

	static int anchorX;

	static int anchorY;

	static short pendingCount = 0;

	static short lastCount = 0;

	/**
	 * Searched by indexOfEntry on column 2, so it must be set before that search runs, and each
	 * row needs at least three elements.
	 */
	static short[][] entries;

	/**
	 * Written by setLayoutSize; an index outside 0 to 47 leaves the pair from the previous call in
	 * place.
	 */
	static int layoutWidth;

	static int layoutHeight;

	/**
	 * Written by both setOffsets and setOffsetsFromTable, so whichever ran last decides the pair.
	 */
	static int offsetX;

	static int offsetY;

	/**
	 * Rows of four values, the same shape as the tables that the draw methods below hand to
	 * SpriteRenderer.addImageRegion as one region argument.
	 */
	static byte[][] hudLayout = new byte[][]{ new byte[]{ 1, 0, 36, 26 }, new byte[]{ 39, 0, 37, 30 }, new byte[]{ 0, 28, 37, 30 }, new byte[]{ 38, 34, 27, 24 } };

	/**
	 * drawToilet indexes this table with 0 to 3 taken from its subGroup array, together with the
	 * matching x offset from its own four-entry array.
	 */
	private static byte[][] effectTable = new byte[][]{ new byte[]{ 0, 35, 22, 21 }, new byte[]{ 0, 0, 32, 29 }, new byte[]{ 22, 28, 34, 28 }, new byte[]{ 34, 0, 22, 16 } };

	static byte[][] menuTable = new byte[][]{ new byte[]{ 0, 0, 24, 15 }, new byte[]{ 24, 0, 26, 24 } };

	/**
	 * Has 17 rows, so drawElephant record ids must stay in 0 to 16.
	 */
	private static byte[][] spriteTable = new byte[][]{ new byte[]{ 0, 0, 34, 44 }, new byte[]{ 35, 0, 50, 44 }, new byte[]{ 0, 45, 16, 32 }, new byte[]{ 16, 45, 14, 35 }, new byte[]{ 30, 46, 19, 30 }, new byte[]{ 49, 46, 18, 32 }, new byte[]{ 86, 0, 21, 39 }, new byte[]{ 67, 44, 43, 18 }, new byte[]{ 67, 62, 43, 20 }, new byte[]{ 0, 82, 32, 25 }, new byte[]{ 32, 83, 33, 24 }, new byte[]{ 68, 82, 17, 14 }, new byte[]{ 86, 82, 16, 14 }, new byte[]{ 102, 94, 8, 6 }, new byte[]{ 66, 97, 8, 10 }, new byte[]{ 74, 96, 10, 11 }, new byte[]{ 85, 101, 25, 6 } };

	/**
	 * Has 7 rows; drawRake's inline records use ids 0 to 6.
	 */
	private static byte[][] panelTable = new byte[][]{ new byte[]{ 0, 0, 23, 20 }, new byte[]{ 0, 20, 18, 26 }, new byte[]{ 23, 0, 48, 20 }, new byte[]{ 18, 21, 32, 22 }, new byte[]{ 71, 0, 13, 12 }, new byte[]{ 50, 21, 21, 22 }, new byte[]{ 72, 20, 3, 24 } };

	/**
	 * drawToilet's records use ids 0 to 6; ids 1 and 2 also get the extra blended pass.
	 */
	private static byte[][] bossTable = new byte[][]{ new byte[]{ 0, 0, 60, 80 }, new byte[]{ 60, 0, 44, 29 }, new byte[]{ 60, 31, 31, 32 }, new byte[]{ 60, 64, 36, 21 }, new byte[]{ 104, 0, 19, 36 }, new byte[]{ 92, 36, 17, 24 }, new byte[]{ 97, 61, 17, 22 } };

	static byte[] elephantOffsets = new byte[]{ 45, 57, 42, 60, 48, 55, 46, 57, 45, 49, 67, 44, 67, 44, 83, 65, 94, 48 };

	static byte[][] pipeTable = new byte[][]{ new byte[]{ 41, 0, 38, 35 }, new byte[]{ 0, 0, 39, 43 }, new byte[]{ 0, 44, 37, 40 }, new byte[]{ 38, 37, 31, 29 }, new byte[]{ 39, 67, 26, 17 } };

	static byte[][] hatchTable = new byte[][]{ new byte[]{ 0, 13, 25, 12 }, new byte[]{ 0, 0, 25, 12 }, new byte[]{ 25, 0, 15, 21 }, new byte[]{ 40, 0, 15, 21 } };

	static byte[][] tileTable = new byte[][]{ new byte[]{ 0, 0, 11, 18 }, new byte[]{ 11, 0, 11, 18 }, new byte[]{ 22, 0, 13, 18 }, new byte[]{ 35, 0, 13, 18 } };

	static byte[][] doorTable = new byte[][]{ new byte[]{ 0, 0, 33, 37 }, new byte[]{ 0, 37, 29, 28 }, new byte[]{ 34, 0, 28, 28 }, new byte[]{ 33, 29, 31, 30 }, new byte[]{ 33, 60, 31, 30 } };

	static byte[][] barTable = new byte[][]{ new byte[]{ 0, 0, 24, 13 }, new byte[]{ 24, 0, 22, 12 } };

	static byte[][] circleTable = new byte[][]{ new byte[]{ 0, 0, 27, 27 }, new byte[]{ 27, 0, 23, 23 }, new byte[]{ 19, 24, 17, 17 }, new byte[]{ 36, 24, 15, 15 } };

	static byte[][] glyphTable = new byte[][]{ new byte[]{ 0, 0, 13, 22 }, new byte[]{ 13, 1, 20, 20 }, new byte[]{ 33, 0, 15, 22 }, new byte[]{ 48, 0, 14, 22 } };

	/**
	 * Filled by loadData with four shorts per row. drawSpriteGroup picks a row by a record's first
	 * byte, and because that byte is signed, only rows 0 to 127 can be reached.
	 */
	private static short[][] spriteRects;

	/**
	 * One flat array per frame, read whole by loadData. Each five-byte record holds a row id, an x
	 * offset, a y offset, the x offset used when mirrored, and a flag byte whose low bit is
	 * flipped when mirrored.
	 */
	private static byte[][] groupRecords;

	/**
	 * Rows for frameSets records, indexed by drawFrameSet.
	 */
	private static short[][] spriteRectsB;

	/**
	 * Same five-byte record layout as groupRecords, used for drawFrameSet frames below 36.
	 */
	private static byte[][] frameSets;

	/**
	 * Rows for effectSets records, indexed by drawEffectSet.
	 */
	private static short[][] spriteRectsC;

	/**
	 * Same five-byte record layout as groupRecords, walked by drawEffectSet.
	 */
	private static byte[][] effectSets;

	static {
		// these tables are built but never stored
		byte[][] pathTable = new byte[][]{ new byte[]{ 34, 0, 32, 19 }, new byte[]{ 0, 0, 34, 20 } };
		byte[][] ringTable = new byte[][]{ new byte[]{ 2, 0, 12, 6 }, new byte[]{ 0, 6, 17, 22 } };
		byte[][] gateTable = new byte[][]{ new byte[]{ 3, 4, 18, 18 }, new byte[]{ 26, 0, 26, 23 } };
		byte[][] bannerTable = new byte[][]{ new byte[]{ 0, 0, 58, 17 }, new byte[]{ 0, 17, 58, 16 }, new byte[]{ 0, 33, 58, 15 } };
	}

	/**
	 * Builds a fresh array on every call, so a caller can change the result without affecting
	 * later calls. The sets differ in length per index.
	 */
	public static short[][] getRectSet(int idx) {
		switch (idx) {
			case 0 :
				return new short[][]{ new short[]{ 16, 99, 6, 30 }, new short[]{ 114, 98, 32, 30 }, new short[]{ 118, 97, 1, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 249, 247, 17, 30 }, new short[]{ 35, 72, 12, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 448, 137, 98, 30 }, new short[]{ 463, 127, 8, 30 }, new short[]{ 425, 213, 96, 30 }, new short[]{ 474, 224, 5, 30 }, new short[]{ 498, 222, 94, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 } };
			case 1 :
				return new short[][]{ new short[]{ 485, 126, 73, 30 }, new short[]{ 16, 99, 6, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 486, 242, 22, 30 }, new short[]{ 501, 236, 22, 30 }, new short[]{ 474, 233, 22, 30 }, new short[]{ 327, 97, 80, 30 }, new short[]{ 344, 97, 59, 30 }, new short[]{ 494, 127, 14, 30 }, new short[]{ 152, 82, 64, 30 }, new short[]{ 500, 198, 99, 30 }, new short[]{ 460, 195, 97, 30 }, new short[]{ 170, 220, 77, 30 }, new short[]{ 116, 102, 100, 30 }, new short[]{ 128, 109, 61, 30 }, new short[]{ 136, 86, 101, 30 }, new short[]{ 420, 55, 9, 35 } };
			case 2 :
				return new short[][]{ new short[]{ 485, 126, 73, 30 }, new short[]{ 16, 99, 6, 30 }, new short[]{ 114, 98, 32, 30 }, new short[]{ 118, 97, 1, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 494, 127, 14, 30 }, new short[]{ 425, 213, 96, 30 }, new short[]{ 474, 224, 5, 30 }, new short[]{ 498, 222, 94, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 }, new short[]{ 15, 194, 4, 30 }, new short[]{ 190, 95, 81, 30 }, new short[]{ 505, 246, 79, 30 }, new short[]{ 472, 248, 79, 30 } };
			case 3 :
				return new short[][]{ new short[]{ 16, 99, 6, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 }, new short[]{ 327, 97, 80, 30 }, new short[]{ 344, 97, 59, 30 }, new short[]{ 170, 220, 77, 30 }, new short[]{ 116, 102, 100, 30 }, new short[]{ 128, 109, 61, 30 }, new short[]{ 136, 86, 101, 30 }, new short[]{ 420, 55, 9, 35 }, new short[]{ 495, 219, 60, 30 }, new short[]{ 512, 191, 38, 30 }, new short[]{ 512, 193, 7, 30 }, new short[]{ 25, 217, 74, 30 }, new short[]{ 38, 217, 74, 30 }, new short[]{ 51, 217, 74, 30 }, new short[]{ 64, 217, 74, 30 }, new short[]{ 38, 230, 76, 30 }, new short[]{ 486, 242, 22, 30 }, new short[]{ 501, 236, 22, 30 }, new short[]{ 474, 233, 22, 30 }, new short[]{ 35, 72, 13, 30 }, new short[]{ 448, 137, 98, 30 }, new short[]{ 463, 127, 8, 30 }, new short[]{ 56, 72, 11, 30 } };
			case 4 :
				return new short[][]{ new short[]{ 485, 126, 73, 30 }, new short[]{ 16, 99, 6, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 494, 127, 14, 30 }, new short[]{ 425, 213, 96, 30 }, new short[]{ 474, 224, 5, 30 }, new short[]{ 498, 222, 94, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 }, new short[]{ 15, 194, 4, 30 }, new short[]{ 190, 95, 81, 30 }, new short[]{ 505, 246, 79, 30 }, new short[]{ 472, 248, 79, 30 }, new short[]{ 116, 102, 100, 30 }, new short[]{ 128, 109, 61, 30 }, new short[]{ 136, 86, 101, 30 }, new short[]{ 152, 82, 64, 30 }, new short[]{ 327, 97, 80, 30 }, new short[]{ 344, 97, 59, 30 } };
			case 5 :
				return new short[][]{ new short[]{ 16, 99, 6, 30 }, new short[]{ 114, 98, 32, 30 }, new short[]{ 118, 97, 1, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 425, 213, 96, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 }, new short[]{ 15, 194, 4, 30 }, new short[]{ 190, 95, 81, 30 }, new short[]{ 495, 219, 60, 30 }, new short[]{ 512, 191, 38, 30 }, new short[]{ 512, 193, 7, 30 }, new short[]{ 448, 137, 98, 30 }, new short[]{ 463, 127, 8, 30 }, new short[]{ 170, 220, 77, 30 }, new short[]{ 327, 97, 80, 30 }, new short[]{ 344, 97, 59, 30 }, new short[]{ 468, 203, 99, 30 }, new short[]{ 486, 242, 22, 30 }, new short[]{ 501, 236, 22, 30 }, new short[]{ 474, 233, 22, 30 }, new short[]{ 249, 247, 17, 30 }, new short[]{ 56, 72, 11, 30 } };
			case 6 :
				return new short[][]{ new short[]{ 16, 99, 6, 30 }, new short[]{ 114, 98, 32, 30 }, new short[]{ 118, 97, 1, 30 }, new short[]{ 219, 237, 84, 30 }, new short[]{ 152, 250, 85, 60 }, new short[]{ 420, 247, 85, 60 }, new short[]{ 148, 99, 86, 30 }, new short[]{ 202, 95, 87, 60 }, new short[]{ 211, 123, 88, 30 }, new short[]{ 232, 165, 89, 60 }, new short[]{ 259, 235, 90, 30 }, new short[]{ 422, 93, 92, 30 }, new short[]{ 433, 95, 92, 30 }, new short[]{ 429, 101, 92, 30 }, new short[]{ 249, 247, 17, 30 }, new short[]{ 7, 210, 91, 30 }, new short[]{ 3, 210, 93, 30 }, new short[]{ 57, 210, 72, 30 }, new short[]{ 448, 137, 98, 30 }, new short[]{ 463, 127, 8, 30 }, new short[]{ 425, 213, 96, 30 }, new short[]{ 474, 224, 5, 30 }, new short[]{ 498, 222, 94, 30 }, new short[]{ 330, 231, 18, 30 }, new short[]{ 420, 55, 9, 35 } };
		}

		// Reached for any index outside 0 to 6, so callers get null rather than an exception.
		return null;
	}

	/**
	 * A linear scan that returns the first row whose third element equals val, so with duplicates
	 * the lowest index wins; -1 means no match. The short is widened to int before the comparison,
	 * so a val outside the short range never matches.
	 */
	public static int indexOfEntry(int val) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[ i ][ 2 ] == val) return i;
		}

		return -1;
	}

	/**
	 * Queues one image region per five-byte record of groupRecords[frame], at (cx, cy) plus the
	 * record's offsets. With neg set, x comes from the fourth byte and the flag's low bit is
	 * flipped. For example, record {2, 10, -5, -30, 0} at cx 100 lands at x 110 with flag 0, or at
	 * x 70 with flag 1 when mirrored.
	 */
	public static void drawSpriteGroup(int cx, int cy, int frame, boolean neg) {
		byte[] group = groupRecords[ frame ];
		for (int k = 0; k < group.length; k += 5) {
			// A record array whose length is not a multiple of five throws here on its last,
			// partial record. The 36 argument is the same in every addImageRegion call in this
			// class.
			SpriteRenderer.addImageRegion(75, cx + group[ k + (neg ? 3 : 1) ], cy + group[ k + 2 ], spriteRects[ group[ k ] ], 36, (byte) (neg ? group[ k + 4 ] ^ 1 : group[ k + 4 ]), 40);
		}
	}

	/**
	 * Sets both fields from a fixed pair for each index from 0 to 47. Any other index, negative
	 * ones included, falls through every case and keeps the previous pair without error.
	 */
	public static void setLayoutSize(int idx) {
		switch (idx) {
			case 0 :
				layoutWidth = 20;
				layoutHeight = 42;
				break;
			case 1 :
				layoutWidth = 20;
				layoutHeight = 42;
				break;
			case 2 :
				layoutWidth = 20;
				layoutHeight = 41;
				break;
			case 3 :
				layoutWidth = 22;
				layoutHeight = 42;
				break;
			case 4 :
				layoutWidth = 23;
				layoutHeight = 41;
				break;
			case 5 :
				layoutWidth = 20;
				layoutHeight = 40;
				break;
			case 6 :
				layoutWidth = 21;
				layoutHeight = 40;
				break;
			case 7 :
				layoutWidth = 22;
				layoutHeight = 42;
				break;
			case 8 :
				layoutWidth = 21;
				layoutHeight = 42;
				break;
			case 9 :
				layoutWidth = 21;
				layoutHeight = 42;
				break;
			case 10 :
				layoutWidth = 18;
				layoutHeight = 42;
				break;
			case 11 :
				layoutWidth = 18;
				layoutHeight = 41;
				break;
			case 12 :
				layoutWidth = 19;
				layoutHeight = 43;
				break;
			case 13 :
				layoutWidth = 18;
				layoutHeight = 42;
				break;
			case 14 :
				layoutWidth = 18;
				layoutHeight = 41;
				break;
			case 15 :
				layoutWidth = 19;
				layoutHeight = 43;
				break;
			case 16 :
				layoutWidth = 19;
				layoutHeight = 42;
				break;
			case 17 :
				layoutWidth = 17;
				layoutHeight = 42;
				break;
			case 18 :
				layoutWidth = 18;
				layoutHeight = 41;
				break;
			case 19 :
				layoutWidth = 19;
				layoutHeight = 43;
				break;
			case 20 :
				layoutWidth = 17;
				layoutHeight = 42;
				break;
			case 21 :
				layoutWidth = 18;
				layoutHeight = 41;
				break;
			case 22 :
				layoutWidth = 19;
				layoutHeight = 43;
				break;
			case 23 :
				layoutWidth = 28;
				layoutHeight = 42;
				break;
			case 24 :
				layoutWidth = 30;
				layoutHeight = 42;
				break;
			case 25 :
				layoutWidth = 30;
				layoutHeight = 41;
				break;
			case 26 :
				layoutWidth = 30;
				layoutHeight = 41;
				break;
			case 27 :
				layoutWidth = 29;
				layoutHeight = 42;
				break;
			case 28 :
				layoutWidth = 21;
				layoutHeight = 42;
				break;
			case 29 :
				layoutWidth = 14;
				layoutHeight = 43;
				break;
			case 30 :
				layoutWidth = 22;
				layoutHeight = 42;
				break;
			case 31 :
				layoutWidth = 22;
				layoutHeight = 42;
				break;
			case 32 :
				layoutWidth = 23;
				layoutHeight = 44;
				break;
			case 33 :
				layoutWidth = 28;
				layoutHeight = 42;
				break;
			case 34 :
				layoutWidth = 28;
				layoutHeight = 42;
				break;
			case 35 :
				layoutWidth = 23;
				layoutHeight = 30;
				break;
			case 36 :
				layoutWidth = 31;
				layoutHeight = 32;
				break;
			case 37 :
				layoutWidth = 35;
				layoutHeight = 34;
				break;
			case 38 :
				layoutWidth = 30;
				layoutHeight = 38;
				break;
			case 39 :
				layoutWidth = 30;
				layoutHeight = 38;
				break;
			case 40 :
				layoutWidth = 22;
				layoutHeight = 46;
				break;
			case 41 :
				layoutWidth = 22;
				layoutHeight = 47;
				break;
			case 42 :
				layoutWidth = 25;
				layoutHeight = 46;
				break;
			case 43 :
				layoutWidth = 26;
				layoutHeight = 44;
				break;
			case 44 :
				layoutWidth = 24;
				layoutHeight = 42;
				break;
			case 45 :
				layoutWidth = 23;
				layoutHeight = 41;
				break;
			case 46 :
				layoutWidth = 27;
				layoutHeight = 42;
				break;
			case 47 :
				layoutWidth = 27;
				layoutHeight = 42;
				break;
		}
	}

	public static void drawFrameSet(int cx, int cy, int frame, boolean neg) {
		// Frames 36 and up skip the record tables and make a single call whose source offset steps
		// by 46 per frame, so frame 38 starts at 92. That call passes flag 0, so neg has no effect
		// there.
		if (frame >= 36) {
			SpriteRenderer.addImageRegion(53, cx, cy, 46 * (frame - 36), 0, 45, 57, 36, (byte) 0, blendMode);
			return;
		}

		// Frames below 36 follow the same record walk as drawSpriteGroup, but use frameSets and
		// spriteRectsB and pass blendMode.
		byte[] group = frameSets[ frame ];
		for (int k = 0; k < group.length; k += 5) {
			SpriteRenderer.addImageRegion(54, cx + group[ k + (neg ? 3 : 1) ], cy + group[ k + 2 ], spriteRectsB[ group[ k ] ], 36, (byte) (neg ? group[ k + 4 ] ^ 1 : group[ k + 4 ]), blendMode);
		}
	}

	/**
	 * Sets a fixed pair for each index from 0 to 35; any other index keeps the previous offsetX
	 * and offsetY.
	 */
	public static void setOffsets(int idx) {
		switch (idx) {
			case 0 :
				offsetX = 22;
				offsetY = 49;
				break;
			case 1 :
				offsetX = 24;
				offsetY = 49;
				break;
			case 2 :
				offsetX = 25;
				offsetY = 49;
				break;
			case 3 :
				offsetX = 28;
				offsetY = 48;
				break;
			case 4 :
				offsetX = 24;
				offsetY = 47;
				break;
			case 5 :
				offsetX = 26;
				offsetY = 50;
				break;
			case 6 :
				offsetX = 27;
				offsetY = 49;
				break;
			case 7 :
				offsetX = 25;
				offsetY = 49;
				break;
			case 8 :
				offsetX = 24;
				offsetY = 49;
				break;
			case 9 :
				offsetX = 24;
				offsetY = 48;
				break;
			case 10 :
				offsetX = 25;
				offsetY = 50;
				break;
			case 11 :
				offsetX = 24;
				offsetY = 49;
				break;
			case 12 :
				offsetX = 24;
				offsetY = 48;
				break;
			case 13 :
				offsetX = 25;
				offsetY = 50;
				break;
			case 14 :
				offsetX = 25;
				offsetY = 49;
				break;
			case 15 :
				offsetX = 24;
				offsetY = 49;
				break;
			case 16 :
				offsetX = 24;
				offsetY = 48;
				break;
			case 17 :
				offsetX = 25;
				offsetY = 50;
				break;
			case 18 :
				offsetX = 24;
				offsetY = 49;
				break;
			case 19 :
				offsetX = 24;
				offsetY = 48;
				break;
			case 20 :
				offsetX = 25;
				offsetY = 50;
				break;
			case 21 :
				offsetX = 39;
				offsetY = 47;
				break;
			case 22 :
				offsetX = 32;
				offsetY = 49;
				break;
			case 23 :
				offsetX = 39;
				offsetY = 47;
				break;
			case 24 :
				offsetX = 32;
				offsetY = 49;
				break;
			case 25 :
				offsetX = 45;
				offsetY = 44;
				break;
			case 26 :
				offsetX = 47;
				offsetY = 48;
				break;
			case 27 :
				offsetX = 41;
				offsetY = 49;
				break;
			case 28 :
				offsetX = 37;
				offsetY = 38;
				break;
			case 29 :
				offsetX = 36;
				offsetY = 37;
				break;
			case 30 :
				offsetX = 39;
				offsetY = 40;
				break;
			case 31 :
				offsetX = 40;
				offsetY = 39;
				break;
			case 32 :
				offsetX = 31;
				offsetY = 49;
				break;
			case 33 :
				offsetX = 28;
				offsetY = 49;
				break;
			case 34 :
				offsetX = 32;
				offsetY = 48;
				break;
			case 35 :
				offsetX = 34;
				offsetY = 53;
				break;
		}
	}

	/**
	 * Same record walk as drawSpriteGroup, over effectSets and spriteRectsC with blendMode as the
	 * last argument; loadData must have filled both tables first.
	 */
	public static void drawEffectSet(int cx, int cy, int frame, boolean neg) {
		byte[] group = effectSets[ frame ];
		for (int k = 0; k < group.length; k += 5) {
			SpriteRenderer.addImageRegion(52, cx + group[ k + (neg ? 3 : 1) ], cy + group[ k + 2 ], spriteRectsC[ group[ k ] ], 36, (byte) (neg ? group[ k + 4 ] ^ 1 : group[ k + 4 ]), blendMode);
		}
	}

	public static void setOffsetsFromTable(int idx) {
		// A flat table of 110 values, read as 55 pairs. Index 3 gives offsetX = table[6] = 33 and
		// offsetY = table[7] = 24.
		int[] table = new int[]{ 27, 33, 27, 33, 27, 33, 33, 24, 33, 25, 53, 31, 45, 33, 35, 44, 25, 49, 63, 48, 63, 46, 63, 56, 63, 55, 63, 55, 63, 36, 63, 28, 39, 45, 33, 50, 33, 50, 33, 50, 27, 49, 27, 49, 26, 49, 27, 45, 27, 45, 26, 45, 27, 51, 25, 52, 35, 52, 25, 52, 25, 52, 25, 53, 25, 53, 31, 51, 31, 51, 36, 51, 36, 51, 35, 63, 33, 63, 41, 49, 41, 40, 41, 37, 45, 37, 46, 35, 61, 28, 32, 50, 28, 51, 37, 50, 50, 39, 60, 28, 30, 49, 28, 52, 37, 51, 51, 38, 60, 28 };
		// Unlike setOffsets, an index outside 0 to 54 throws ArrayIndexOutOfBoundsException here
		// instead of keeping the old values.
		offsetX = table[ idx << 1 ];
		offsetY = table[ (idx << 1) + 1 ];
	}

	/**
	 * Draws at the fixed anchor (371, 95) whatever cx, cy and neg are. The frame that is passed in
	 * can be replaced by the rival's current sequence entry.
	 */
	public static void drawToilet(int cx, int cy, int frame, boolean neg) {
		// The rival's state, frame, frames, locked and subState fields decide the frame override
		// below, so level.rival must be set when this runs.
		Actor rival = GameCanvas.level.rival;
		// part and stackEl stay at -1 outside state 13, and the later blocks check state 13 or
		// stackEl >= 92 before they use either value.
		byte part = -1;
		int stackEl = -1;
		// Blend value for the two extra passes; the final full pass uses a fixed 30 instead.
		int blend = blendMode + 1;

		// In state 13 the rival's current sequence entry picks the frame. -128 gives frame 3, but
		// only when the rival is locked and in subState 4. 3 gives frame 1, and 8, 9, 15 and 16 give frame 2.
		// Any other entry keeps the frame argument.
		if (rival.state == 13) {
			// rival.frame must be at least 1 here, or frames is read at index -1. stackEl stays
			// -1 outside state 13, so the effect step below runs only in state 13.
			stackEl = rival.frame - 1;
			part = rival.frames[ stackEl ];
			switch (part) {
				case -128 :
					if (rival.locked && rival.subState == 4) frame = 3;
					break;

				case 3 :
					frame = 1;
					break;

				case 9 :
				case 8 :
				case 16 :
				case 15 :
					frame = 2;
					break;
			}
		}

		// Only frames 0 to 3 have a record set. Any other frame leaves group null, and the first
		// loop that reads group.length throws NullPointerException. Every set starts with
		// bossTable row 0 placed exactly at the anchor.
		byte[] group = null;
		switch (frame) {
			case 0 :
				group = new byte[]{ 0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 3, 12, -59, 12, 0, 6, 2, -55, 41, 0 };
				break;

			case 1 :
				group = new byte[]{ 0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 3, 12, -59, 12, 0, 5, 2, -49, 41, 0 };
				break;

			case 2 :
				group = new byte[]{ 0, 0, 0, 0, 0, 3, 12, -59, 12, 0, 6, 2, -55, 41, 0, 2, 7, -2, 22, 0 };
				break;

			case 3 :
				group = new byte[]{ 0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 4, 38, -41, 3, 0 };
				break;
		}

		int k = 0;
		if (rival.state == 13) {
			// Entries 3, 15 and 16 already set these same frames in the first switch, so the frame
			// keeps the value chosen there.
			switch (part) {
				case 3 :
					frame = 1;
					break;

				case 16 :
				case 15 :
					frame = 2;
					break;
			}

			// Unless the sequence entry is 14, records with id 1 or 2 are drawn first with blendMode
			// + 1 and are then drawn again by the full pass below. This pass does not apply the
			// neg mirroring.
			if (part != 14) {
				for (k = 0; k < group.length; k += 5) {
					byte id = group[ k ];
					if (id == 1 || id == 2) {
						SpriteRenderer.addImageRegion(95, 371 + group[ k + 1 ], 95 + group[ k + 2 ], bossTable[ id ], 36, group[ k + 4 ], blend);
					}
				}
			}
		}

		// Runs only for sequence positions 92 to 106 (15 entries). Each position chooses an
		// effectTable row and a matching x offset from the small array.
		if (frame == 3 && stackEl >= 92) {
			byte[] subGroup = new byte[]{ 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 3 };

			// Positions past 106 fall outside subGroup and queue nothing here.
			if ((stackEl - 92) < subGroup.length) {
				int val;
				SpriteRenderer.addImageRegion(25, 371 + new byte[]{ 18, 12, 10, 19 }[ val = subGroup[ stackEl - 92 ] ], 63, effectTable[ val ], 36, (byte) 0, blend);
			}
		}

		// Full pass over every record, ids 1 and 2 included, with blend 30. As in the first pass,
		// x uses only the second byte, so neg and the fourth byte have no effect. Record {3, 12,
		// -59, 12, 0} places bossTable[3] at (383, 36).
		for (k = 0; k < group.length; k += 5) {
			byte id = group[ k ];
			SpriteRenderer.addImageRegion(95, 371 + group[ k + 1 ], 95 + group[ k + 2 ], bossTable[ id ], 36, group[ k + 4 ], 30);
		}
	}

	/**
	 * Picks one of four inline record sets and offsets each panelTable row from (cx, cy), passing
	 * the fifth byte unchanged as the flag; neg and the fourth byte are not read. Frame 2 queues
	 * panelTable[3] at (cx, cy) and panelTable[4] at (cx + 21, cy - 22).
	 */
	public static void drawRake(int cx, int cy, int frame, boolean neg) {
		byte[] group = null;
		switch (frame) {
			case 0 :
				group = new byte[]{ 0, 0, -26, 10, 0, 1, 15, 0, 0, 0 };
				break;

			case 1 :
				group = new byte[]{ 2, 0, 0, 0, 0 };
				break;

			case 2 :
				group = new byte[]{ 3, 0, 0, 2, 0, 4, 21, -22, 0, 0 };
				break;

			case 3 :
				group = new byte[]{ 5, 0, 0, 0, 0, 6, 8, -22, 10, 0 };
				break;
		}

		// Frames outside 0 to 3 leave group null, so this loop throws NullPointerException.
		for (int k = 0; k < group.length; k += 5) {
			SpriteRenderer.addImageRegion(65, cx + group[ k + 1 ], cy + group[ k + 2 ], panelTable[ group[ k ] ], 36, group[ k + 4 ], 30);
		}
	}

	/**
	 * Same as drawRake, with spriteTable rows and frames 0 to 8. Every record id must stay
	 * below 17, the number of rows in spriteTable.
	 */
	public static void drawElephant(int cx, int cy, int frame, boolean neg) {
		// Frames outside 0 to 8 leave group null, so the loop below throws NullPointerException.
		byte[] group = null;

		switch (frame) {
			case 0 :
				group = new byte[]{ 0, 11, -13, 0, 0, 11, 4, -32, 24, 0, 2, 0, 0, 29, 0 };
				break;

			case 1 :
				group = new byte[]{ 0, 8, -16, 0, 0, 11, 1, -35, 24, 0, 3, 0, 0, 28, 0 };
				break;

			case 2 :
				group = new byte[]{ 0, 14, -11, 0, 0, 11, 7, -30, 24, 0, 4, 0, 0, 29, 0 };
				break;

			case 3 :
				group = new byte[]{ 0, 12, -13, 0, 0, 12, 6, -32, 24, 0, 5, 0, 0, 28, 0 };
				break;

			case 4 :
				group = new byte[]{ 0, 11, -5, 0, 0, 6, 0, 0, 24, 0 };
				break;

			case 5 :
				group = new byte[]{ 0, 33, 0, 0, 0, 8, 0, -13, 24, 0 };
				break;

			case 6 :
				group = new byte[]{ 0, 33, 0, 0, 0, 7, 0, -16, 24, 0 };
				break;

			case 7 :
				group = new byte[]{ 1, 33, -21, 0, 0, 9, 15, -16, 36, 0, 15, 8, -6, 65, 0, 14, 0, 0, 75, 0 };
				break;

			case 8 :
				group = new byte[]{ 1, 44, -4, 0, 0, 10, 25, 0, 36, 0, 16, 0, -2, 69, 0 };
				break;
		}

		for (int k = 0; k < group.length; k += 5) {
			// Frame 8 queues spriteTable[1] at (cx + 44, cy - 4), spriteTable[10] at (cx + 25, cy)
			// and spriteTable[16] at (cx, cy - 2), all with flag 0 and last argument 35.
			SpriteRenderer.addImageRegion(23, cx + group[ k + 1 ], cy + group[ k + 2 ], spriteTable[ group[ k ] ], 36, group[ k + 4 ], 35);
		}
	}

	/**
	 * Reads six tables in a fixed order that must match the resource. First come three row tables,
	 * each an int count followed by four big-endian shorts per row. Then come groupRecords,
	 * frameSets and effectSets, each an int count followed, for each entry, by an int length and
	 * that many bytes.
	 */
	public static void loadData() {
		InputStream in = null;
		try {
			in = LevelMap.class.getResourceAsStream("/gameData.dat");
			DataInputStream din = new DataInputStream(in);

			// available() only estimates how many bytes can be read without blocking, so this
			// print is informational. If the resource is missing, getResourceAsStream returns null
			// and this line throws NullPointerException, which the catch below reports.
			System.out.println("len :" + in.available());
			int n = 0;
			int w = 0;
			// Each table is assigned before its rows are read. A failure midway leaves that table
			// partly filled with zeros or nulls, and the tables after it keep whatever they held
			// before.
			spriteRects = new short[ n = din.readInt() ][ 4 ];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < 4; j++) {
					spriteRects[ i ][ j ] = din.readShort();
				}
			}
			spriteRectsB = new short[ n = din.readInt() ][ 4 ];
			for (int b = 0; b < n; b++) {
				for (int j = 0; j < 4; j++) {
					spriteRectsB[ b ][ j ] = din.readShort();
				}
			}
			spriteRectsC = new short[ n = din.readInt() ][ 4 ];
			for (int c = 0; c < n; c++) {
				for (int j = 0; j < 4; j++) {
					spriteRectsC[ c ][ j ] = din.readShort();
				}
			}
			groupRecords = new byte[ n = din.readInt() ][];
			for (int i = 0; i < n; i++) {
				groupRecords[ i ] = new byte[ w = din.readInt() ];
				// readFully blocks until the whole entry is read, and throws EOFException if the
				// data ends first.
				din.readFully(groupRecords[ i ]);
			}
			frameSets = new byte[ n = din.readInt() ][];
			for (int i = 0; i < n; i++) {
				frameSets[ i ] = new byte[ w = din.readInt() ];
				din.readFully(frameSets[ i ]);
			}
			effectSets = new byte[ n = din.readInt() ][];
			for (int i = 0; i < n; i++) {
				effectSets[ i ] = new byte[ w = din.readInt() ];
				din.readFully(effectSets[ i ]);
			}
		}
		catch (Exception e) {
			// Any failure, including NegativeArraySizeException from a negative count, is printed
			// and swallowed, so no exception reaches the caller of loadData.
			e.printStackTrace();
			System.out.println("read gameData error");
		}
		finally {
			// in is still null when the resource was missing, so it is checked before close;
			// closing it also ends the wrapped read.
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
