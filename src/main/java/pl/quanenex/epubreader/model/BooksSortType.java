/*
 * Library sort and filter options, each tied through getMenuItemId to the id of the menu item that
 * selects it.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.R;

public enum BooksSortType {

    BY_LAST_READ {
        @Override
        public int getMenuItemId() {
            return R.id.menu_sort_by_last_read;
        }
    },
    BY_AUTHOR {
        @Override
        public int getMenuItemId() {
            return R.id.menu_sort_by_author;
        }
    },
    BY_TITLE {
        @Override
        public int getMenuItemId() {
            return R.id.menu_sort_by_title;
        }
    },
    /**
     * This is the only constant that returns a filter menu item rather than a sort item.
     */
    BY_BOOKS_TO_DOWNLOAD {
        @Override
        public int getMenuItemId() {
            return R.id.menu_filter_books_to_download;
        }
    },
    BY_REMINDED {
        @Override
        public int getMenuItemId() {
            return R.id.menu_sort_by_remined;
        }
    };

    public abstract int getMenuItemId();

}
