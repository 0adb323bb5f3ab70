package com.talvatro.passpod.psw;

public final class RowLayout {
    public static int rowIndex;
    public static int baseRow = 0;

    public static int rowOffset(int shortSide) {
        // For example, a short side of 158 gives (158 - 20) / 69 = 2, which is even, so 1 and a result of 19.
        rowIndex = (shortSide - 20) / 69;

        // 必须画奇数行
        if (rowIndex % 2 == 0) {
            rowIndex--;
        }

        return rowIndex * 15 + 4;
    }
}
