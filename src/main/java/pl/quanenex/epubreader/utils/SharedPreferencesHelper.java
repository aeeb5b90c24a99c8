/*
 * Wraps one private SharedPreferences file, named by a string resource, behind a lazily created
 * singleton. It keeps the first Context it receives and uses it to resolve key names held as
 * string resources. Every setter writes with commit, which blocks until the write finishes. It
 * holds reader style settings such as font, size, skin, margin, brightness, alignment and scroll
 * type, plus login data. Being logged in is judged from the stored user id, not from the flag
 * written by setIsLogged.
 */
package pl.quanenex.epubreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Font;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;

public class SharedPreferencesHelper {
	public static final Skin DEFAULT_SKIN = Skin.DAY;

	/**
	 * Comes from the first getInstance call and is kept for the singleton's whole lifetime.
	 */
	private Context mContext;
	private SharedPreferences mPrefs;

	public static final int SP_VALUE_TRADITIONAL_APPEARANCE = 45;
	public static final int SP_VALUE_NEW_APPEARANCE = 44;
	public static final int SP_VALUE_BRIGHTNESS_DEFAULT = 40;
	public static final String SP_KEY_APPEARANCE = "appearance";
	public static final String SP_KEY_CSS_FONT = "css_font";
	public static final String SP_KEY_CSS_FONT_SIZE = "css_font_size";
	public static final String SP_KEY_CSS_SKIN = "css_skin";
	public static final String SP_KEY_CSS_MARGIN = "css_margin";
	public static final String SP_KEY_SCROLL_TYPE = "scroll";
	public static final String SP_KEY_BRIGHTNESS = "brightness";
	public static final String SP_KEY_BOOKS_FULL_JUSTIFICATION = "full_justification";
	public static final String SP_KEY_CLOSE_FINISHED_BOOKS = "close_finished";

	/**
	 * volatile makes the fully built instance visible to threads that read it outside the lock in
	 * getInstance.
	 */
	private static volatile SharedPreferencesHelper mInstance = null;

	private SharedPreferencesHelper(Context context) {
		this.mContext = context;
		mPrefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
	}

	/**
	 * The field is checked once without the lock and again inside it. Any Context passed after the
	 * first creation is ignored.
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		SharedPreferencesHelper instance = mInstance;
		if (instance == null) {
			synchronized (SharedPreferencesHelper.class) {
				instance = mInstance;
				if (instance == null)
					mInstance = instance = new SharedPreferencesHelper(context);
			}
		}
		return instance;
	}


	public int getCurrentAppearance() {
		// Returns 0 only if the preferences are missing. Otherwise an unset value yields
		// SP_VALUE_NEW_APPEARANCE, which is 44.
		return mPrefs != null ? mPrefs.getInt(SP_KEY_APPEARANCE, SP_VALUE_NEW_APPEARANCE) : 0;
	}

	/**
	 * Returns the same value it stored, so a caller can assign and persist in one expression.
	 */
	public String setStringSharedPrefs(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
		return value;
	}

    /**
     * Has the same effect as setInt.
     */
    public void setIntSharedPrefs(String key, int value) {
        mPrefs.edit().putInt(key,value).commit();
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key,value).commit();
    }

    public String getString(String key, String def){
        return mPrefs.getString(key, def);
    }

    public int getIntSharedPrefs(String key, int def){
        return mPrefs.getInt(key,def);
    }

    public int getInt(String key, int def) {
        return getIntSharedPrefs(key, def);
    }

	public void setCurrentAppearance(int currentAppearance) {
		mPrefs.edit().putInt(SP_KEY_APPEARANCE, currentAppearance).commit();
	}

	public boolean getFullJustificationBookSetting() {

		// True only when the stored string equals ALIGN_JUSTIFY. An unset key falls back to
		// ALIGN_DEFAULT.
		return mPrefs.getString(SP_KEY_BOOKS_FULL_JUSTIFICATION, Styles.ALIGN_DEFAULT).equals(Styles.ALIGN_JUSTIFY);
	}

	public String getFullJustificationBookSettingString() {
		return mPrefs.getString(SP_KEY_BOOKS_FULL_JUSTIFICATION, Styles.ALIGN_DEFAULT);
	}

	public void setFullJustificationBookSetting(boolean isChecked) {
		SharedPreferences.Editor edit = mPrefs.edit();
		// Clearing the option stores ALIGN_LEFT, not ALIGN_DEFAULT, so the default string is no
		// longer returned after the first toggle.
		edit.putString(SP_KEY_BOOKS_FULL_JUSTIFICATION, (isChecked ? Styles.ALIGN_JUSTIFY : Styles.ALIGN_LEFT));
		edit.commit();
	}

	public boolean getCloseFinishedBookSetting() {
		return mPrefs.getBoolean(SP_KEY_CLOSE_FINISHED_BOOKS, false);
	}

	public void setCloseFinishedBookSetting(boolean isChecked) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean(SP_KEY_CLOSE_FINISHED_BOOKS, isChecked);
		edit.commit();
	}


	/**
	 * All five login keys are removed in one commit. Their names are resolved with the given
	 * Context, not the stored one.
	 */
	public void clearLoginData(Context context) {
		mPrefs.edit()
                .remove(context.getString(R.string.sp_auth_token_key))
                .remove(context.getString(R.string.sp_user_id_key))
				.remove(context.getString(R.string.sp_auth_login_key))
                .remove(context.getString(R.string.sp_user_pass_key))
                .remove(context.getString(R.string.sp_logged_in_key))
				.commit();
	}


	public void setIsLogged(boolean isLogged){
	    mPrefs.edit().putBoolean(mContext.getString(R.string.sp_logged_in_key), isLogged).commit();
    }

	/**
	 * An unset id reads as "", which makes this false.
	 */
	public Boolean isLogged(){
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return mPrefs.getString(mContext.getString(R.string.sp_user_id_key), "");
    }

    public String getUserToken() {
        // Returns null when no token is stored.
        return mPrefs.getString(mContext.getString(R.string.sp_auth_token_key), null);
    }

	public String getUserLogin() {
		return mPrefs.getString(mContext.getString(R.string.sp_auth_login_key), null);
	}

    public Boolean isNotLogged(){
        return !isLogged();
    }

	public int getCssFontSize() {
		return mPrefs.getInt(SP_KEY_CSS_FONT_SIZE, Styles.FONT_SIZE_DEFAULT);
	}

	public int getCssFont() {
		// The default is the ordinal of the default font, and getFont maps the stored int back
		// through Font.fromInt.
		return mPrefs.getInt(SP_KEY_CSS_FONT, Font.getDefaultFont().ordinal());
	}

	public void setSkin(Skin skin) {
		// Stored as the toString text, which getSkin parses with Skin.valueOf. That works only
		// while toString returns the constant's name; any other stored text makes valueOf throw
		// IllegalArgumentException.
		mPrefs.edit().putString(SP_KEY_CSS_SKIN, skin.toString()).commit();
	}

	public String getScrollType() {
		return mPrefs.getString(SP_KEY_SCROLL_TYPE, Styles.SCROLL_HORIZONTAL);
	}

	public Font getFont() {
		return Font.fromInt(mPrefs.getInt(SP_KEY_CSS_FONT, Font.getDefaultFont().ordinal()));
	}

	public int getFontSize() {
		return mPrefs.getInt(SP_KEY_CSS_FONT_SIZE, Styles.FONT_SIZE_DEFAULT);
	}

	/**
	 * An unset margin reads as 1.
	 */
	public int getMargin() {
		return mPrefs.getInt(SP_KEY_CSS_MARGIN, 1);
	}

	public int getBrightness() {
		return mPrefs.getInt(SP_KEY_BRIGHTNESS, SP_VALUE_BRIGHTNESS_DEFAULT);
	}

	public Skin getSkin() {
        String skinInStr = mPrefs.getString(SP_KEY_CSS_SKIN, DEFAULT_SKIN.toString());
        return Skin.valueOf(skinInStr);
	}
}
