/*
 * Keeps a two-way mapping between vertical and horizontal page numbers and returns 0 for unknown
 * pages. The maps are static, so every new instance clears them for all instances.
 */
package pl.quanenex.epubreader.utils;

import java.util.HashMap;

public class DoubleKeyHashMap {

    private static HashMap<Integer, Integer> horizontalPages;
    private static HashMap<Integer, Integer> verticalPages;

    public DoubleKeyHashMap() {
        horizontalPages = new HashMap<>();
        verticalPages = new HashMap<>();
    }

    /**
     * A later add overwrites only the forward entries: after addPage(1,5) and addPage(1,6),
     * getHorizontalPage(1) is 6, but getVerticalPage(5) still gives 1.
     */
    public void addPage(int vPage, int hPage) {
        horizontalPages.put(vPage, hPage);
        verticalPages.put(hPage, vPage);
    }

    public int getVerticalPage(int hPage) {
        Integer vPage = verticalPages.get(hPage);
        return vPage != null ? vPage : 0;
    }

    public int getHorizontalPage(int vPage) {
        Integer hPage = horizontalPages.get(vPage);
        return hPage != null ? hPage : 0;
    }

}
