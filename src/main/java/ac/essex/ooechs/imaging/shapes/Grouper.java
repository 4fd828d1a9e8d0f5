package ac.essex.ooechs.imaging.shapes;

import java.util.Vector;

/**
 * Groups the pixels labelled over 0 into 4-connected shapes.
 */
public class Grouper {

    /**
     * Returns one shape for each region of the labels, which are indexed [x][y]. A stack of
     * pixels is used rather than recursion, since regions can be large.
     */
    public Vector<SegmentedShape> getShapes(int[][] labels) {
        Vector<SegmentedShape> shapes = new Vector<SegmentedShape>();
        int width = labels.length, height = width == 0 ? 0 : labels[0].length;
        boolean[][] seen = new boolean[width][height];
        int[] stack = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (labels[x][y] <= 0 || seen[x][y]) {
                    continue;
                }
                SegmentedShape shape = new SegmentedShape();
                int size = 0;
                stack[size++] = x * height + y;
                seen[x][y] = true;
                while (size > 0) {
                    int px = stack[--size] / height, py = stack[size] % height;
                    shape.add(px, py);
                    int[][] next = {{px - 1, py}, {px + 1, py}, {px, py - 1}, {px, py + 1}};
                    for (int[] n : next) {
                        if (n[0] >= 0 && n[1] >= 0 && n[0] < width && n[1] < height && labels[n[0]][n[1]] > 0 && !seen[n[0]][n[1]]) {
                            seen[n[0]][n[1]] = true;
                            stack[size++] = n[0] * height + n[1];
                        }
                    }
                }
                shapes.add(shape);
            }
        }
        return shapes;
    }
}
