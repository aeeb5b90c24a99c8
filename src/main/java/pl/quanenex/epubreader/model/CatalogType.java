/*
 * Fixed catalog kinds, each giving Android string and drawable resource ids for its title and icon
 * through the abstract getTitle and getIcon.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.R;

public enum CatalogType {
	
	ALL_BOOKS {	
		@Override
		public int getTitle() {
			return R.string.all_books;
		}
		
		@Override
		public int getIcon() {
			return R.drawable.katalog_all_icon;
		}
	}, 
	
	ALLEGRO_BOOKS {
		@Override
		public int getTitle() {
			return R.string.ebooks_allegro;
		}
		
		@Override
		public int getIcon() {
			return R.drawable.katalog_ebook_icon;
		}
	},
	
	READ_BOOKS {	
		@Override
		public int getTitle() {
			return R.string.read_books;
		}
		
		@Override
		public int getIcon() {
			return R.drawable.katalog_read_icon;
		}
	}, 
	
	/**
	 * Android never issues 0 as a resource id, so neither value returned here can be loaded as a
	 * resource.
	 */
	CUSTOM {
		@Override
		public int getTitle() {
			return 0;
		}
		
		@Override
		public int getIcon() {
			return 0;
		}
	};
	
	
	abstract public int getTitle();
	abstract public int getIcon();
}
