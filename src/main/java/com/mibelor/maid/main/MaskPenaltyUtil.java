/*
 * Scores a grid of 0/1 cells against four penalty rules and reports which cells each of eight
 * numbered patterns selects. Every rule reads the grid through getArray, getWidth and getHeight as
 * array[row][column], with rows bounded by height. A lower total means fewer long runs, fewer
 * uniform 2x2 blocks, fewer 1,0,1,1,1,0,1 sequences with clear sides, and a dark share closer to
 * half. The class holds no state, so the rules can be called in any order.
 */
package com.mibelor.maid.main;

final class MaskPenaltyUtil {

  /**
   * Weights: N1 is the base cost of one long run, N2 of each uniform 2x2 block, N3 of each matched
   * sequence, and N4 of each 5% step away from an even dark/light split.
   */
  private static final int N1 = 3;
  private static final int N2 = 3;
  private static final int N3 = 40;
  private static final int N4 = 10;


  static int runLengthPenalty(CodeMatrix matrix) {
    return runPenalty(matrix, true) + runPenalty(matrix, false);
  }
  

  static int sameColorPenalty(CodeMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    
    // Each cell is compared with its right, lower and lower-right neighbors, so overlapping blocks
    // count separately: a 3x3 uniform area holds 4 blocks and costs 12.
    for (int x = 0; x < height - 1; x++) {
      for (int y = 0; y < width - 1; y++) {
        int value = array[x][y]; 
          if (value == array[x][y + 1] && value == array[x + 1][y] &&
              value == array[x + 1][y + 1]) { 
            penalty++;
          }
      }
    }
    return N2 * penalty;
  }


  static int finderPatternPenalty(CodeMatrix matrix) {
    int penalty = 0;
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int x = 0; x < height; x++) {
      for (int y = 0; y < width; y++) {
        byte[] arrayX = array[x];
        
        // The y + 6 bound keeps the seven-cell window inside the row; the sequence counts only
        // when the four cells before it or the four after it hold no 1, and cells past the edge
        // count as clear.
        if (y + 6 < width &&
            arrayX[y] == 1 &&
            arrayX[y + 1] == 0 &&
            arrayX[y + 2] == 1 &&
            arrayX[y + 3] == 1 &&
            arrayX[y + 4] == 1 &&
            arrayX[y + 5] == 0 &&
            arrayX[y + 6] == 1 &&
            (isRowClear(arrayX, y - 4, y) || isRowClear(arrayX, y + 7, y + 11))) {
          penalty++;
        }
        
        // The same test runs down column y, with isColumnClear checking the four cells above or
        // below.
        if (x + 6 < height && 
            array[x][y] == 1 &&
            array[x + 1][y] == 0 &&
            array[x + 2][y] == 1 &&
            array[x + 3][y] == 1 &&
            array[x + 4][y] == 1 &&
            array[x + 5][y] == 0 &&
            array[x + 6][y] == 1 && 
            (isColumnClear(array, y, x - 4, x) || isColumnClear(array, y, x + 7, x + 11))) {
          penalty++;
        }
      }
    }
    return penalty * N3;
  }

  private static boolean isRowClear(byte[] row, int start, int end) {
    for (int i = start; i < end; i++) {
      if (i >= 0 && i < row.length && row[i] == 1) {
        return false;
      }
    }
    return true;
  }

  private static boolean isColumnClear(byte[][] array, int column, int start, int end) {
    for (int i = start; i < end; i++) {
      if (i >= 0 && i < array.length && array[i][column] == 1) {
        return false;
      }
    }
    return true;
  }


  static int balancePenalty(CodeMatrix matrix) {
    int numDarkCells = 0;
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    for (int x = 0; x < height; x++) {
      byte[] arrayX = array[x];
      for (int y = 0; y < width; y++) {
        if (arrayX[y] == 1) {
          numDarkCells += 1;
        }
      }
    }
    int numTotalCells = matrix.getHeight() * matrix.getWidth();
    // Integer division truncates: in a 21x21 grid of 441 cells with 250 dark, |500 - 441| * 10 /
    // 441 = 1, giving a penalty of 10.
    int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
    return fivePercentVariances * N4;
  }

  /**
   * Returns whether cell (x, y) is selected by pattern 0 to 7; any other number throws
   * IllegalArgumentException. For pattern 0, cell (1, 1) gives 2 & 1 == 0, so it is selected.
   */
  static boolean acceptMaskPattern(int maskPattern, int x, int y) {
    boolean result;
    switch (maskPattern) {
      case 0:
        result = ((y + x) & 0x1) == 0;
        break;
      case 1:
        result = (y & 0x1) == 0;
        break;
      case 2:
        result = x % 3 == 0;
        break;
      case 3:
        result = (y + x) % 3 == 0;
        break;
      case 4:
        result = (((y >>> 1) + (x / 3)) & 0x1) == 0;
        break;
      case 5:
        int temp = y * x;
        result = (temp & 0x1) + (temp % 3) == 0;
        break;
      case 6:
        temp = y * x;
        result = (((temp & 0x1) + (temp % 3)) & 0x1) == 0;
        break;
      case 7:
        // Addition binds tighter than &, so y + x & 0x1 is the parity of the sum.
        result = (((y * x % 3) + (y + x & 0x1)) & 0x1) == 0;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return result;
  }

  
  private static int runPenalty(CodeMatrix matrix, boolean isHorizontal) {
    int penalty = 0;

    int outerLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    int innerLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] array = matrix.getArray();
        
    for (int x = 0; x < outerLimit; x++) {
      // prevBit starts at -1, which no cell holds, so the first cell always opens a new run of
      // length one.
      int numSameBitCells = 0;
      int prevBit = -1;
      for (int y = 0; y < innerLimit; y++) {
        int bit = isHorizontal ? array[x][y] : array[y][x];
        if (bit == prevBit) {
          numSameBitCells += 1;
        } else {
          if (numSameBitCells >= 5) {
            // A run of five costs N1 and each extra cell adds one, so a run of 7 costs 3 + 2 = 5.
            penalty += N1 + (numSameBitCells - 5);
          }
          numSameBitCells = 1;
          prevBit = bit;
        }
      }

      // Runs that reach the end of a line never enter the else branch, so they are scored here.
      if (numSameBitCells >= 5) {
        penalty += N1 + (numSameBitCells - 5);
      }
    }

    return penalty;
  }
}
