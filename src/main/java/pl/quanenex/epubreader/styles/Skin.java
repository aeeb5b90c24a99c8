/*
 * Defines three reading colour schemes. Each supplies resource IDs for the page background, the
 * action bar background and the four action bar icons, plus the text colour. Every getter except
 * getFontColor returns a raw resource ID that the caller must resolve. getFontColor resolves its
 * colour through the given Context and returns the colour value itself.
 */
package pl.quanenex.epubreader.styles;

import android.content.Context;

import pl.quanenex.epubreader.R;

public enum Skin {
	DAY{
		@Override
		public int getBackgroundColorId() {
			return R.color.white;
		}
		
		@Override
		public int getActionBarBackgroundColorId() {
			return R.color.header_white_color;
		}

        @Override
        public int getActionBackIconId() {
            return R.drawable.back_light;
        }

        @Override
        public int getActionBookMenuIconId() {
            return R.drawable.spis_light;
        }

        @Override
        public int getActionOptionsIconId() {
            return R.drawable.icon_options_light;
        }

        @Override
        public int getActionBookMarkIconId() {
            return R.drawable.icon_bookmark_light;
        }

        // Needs a Context because the colour is looked up in the app resources on every call, with
        // no caching.
        @Override
        public int getFontColor(Context context) {
            return context.getResources().getColor(R.color.light_front);
        }
    },
	SEPIA{
		@Override
		public int getBackgroundColorId() {
			return R.color.sepia_bcg;
		}
		
		@Override
		public int getActionBarBackgroundColorId() {
			return R.color.header_sepia_color;
		}

        @Override
        public int getActionBackIconId() {
            return R.drawable.back_sepia;
        }

        @Override
        public int getActionBookMenuIconId() {
            return R.drawable.spis_sepia;
        }

        @Override
        public int getActionOptionsIconId() {
            return R.drawable.icon_options_sepia;
        }

        @Override
        public int getActionBookMarkIconId() {
            return R.drawable.icon_bookmark_sepia;
        }

        @Override
        public int getFontColor(Context context) {
            return context.getResources().getColor(R.color.sepia_front);
        }
    },
NIGHT{
	@Override
	public int getBackgroundColorId() {
		return R.color.black;
	}
	
	@Override
	public int getActionBarBackgroundColorId() {
		return R.color.header_dark_color;
	}

    @Override
    public int getActionBackIconId() {
        return R.drawable.back_dark;
    }

    @Override
    public int getActionBookMenuIconId() {
        return R.drawable.spis_dark;
    }

    @Override
    public int getActionOptionsIconId() {
        return R.drawable.icon_options_dark;
    }

    @Override
    public int getActionBookMarkIconId() {
        return R.drawable.icon_bookmark_dark;
    }

    @Override
    public int getFontColor(Context context) {
        return context.getResources().getColor(R.color.dark_front);
    }
};

	/**
	 * Adding a constant requires overriding every abstract method below, or the enum does not
	 * compile.
	 */
	public abstract int getBackgroundColorId();
	public abstract int getActionBarBackgroundColorId();
    public abstract int getActionBackIconId();
    public abstract int getActionBookMenuIconId();
    public abstract int getActionOptionsIconId();
    public abstract int getActionBookMarkIconId();
    /**
     * Unlike the other getters, this returns a resolved colour int rather than an ID, so it must
     * not be passed to another getColor call.
     */
    public abstract int getFontColor(Context context);
}
