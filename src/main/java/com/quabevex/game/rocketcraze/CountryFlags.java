/*
 * Maps country codes to flag texture ids and loads the flag bitmaps. A static initializer fills
 * the lookup table with two-letter codes when the class loads. normalizeCountryCode turns a
 * matching three-letter code into its two-letter form, so callers can pass the result to
 * getFlagId, which falls back to the unknown-flag id on any miss. registerFlagTextures must run on
 * a TextureManager before the returned ids can be drawn. It also loads the unknown flag, which no
 * table entry uses.
 */
package com.quabevex.game.rocketcraze;

import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureManager;

import java.util.HashMap;

public class CountryFlags {
	/**
	 * Raw map from lowercase two-letter code to boxed texture id, filled only by the static block.
	 * Keys are matched exactly, so "AU" or "aus" miss unless normalized first.
	 */
	private static HashMap flagIds=new HashMap();
	
	static {
		// Each entry needs a matching loadBitmap call in registerFlagTextures, or getFlagId hands
		// out an id with no loaded texture.
		putFlagId("au", Resources.FLAG_AUSTRALIA);
		putFlagId("at", Resources.FLAG_AUSTRIA);
		putFlagId("cn", Resources.FLAG_CHINA);
		putFlagId("fr", Resources.FLAG_FRANCE);
		putFlagId("de", Resources.FLAG_GERMANY);
		putFlagId("in", Resources.FLAG_INDIA);
		putFlagId("ie", Resources.FLAG_IRELAND);
		putFlagId("it", Resources.FLAG_ITALY);
		putFlagId("jp", Resources.FLAG_JAPAN);
		putFlagId("my", Resources.FLAG_MALAYSIA);
		putFlagId("nl", Resources.FLAG_NETHERLANDS);
		putFlagId("nz", Resources.FLAG_NEW_ZEALAND);
		putFlagId("no", Resources.FLAG_NORWAY);
		putFlagId("pl", Resources.FLAG_POLAND);
		putFlagId("ru", Resources.FLAG_RUSSIA);
		putFlagId("za", Resources.FLAG_SOUTH_AFRICA);
		putFlagId("kr", Resources.FLAG_SOUTH_KOREA);
		putFlagId("es", Resources.FLAG_SPAIN);
		putFlagId("se", Resources.FLAG_SWEDEN);
		putFlagId("tw", Resources.FLAG_TAIWAN);
		putFlagId("gb", Resources.FLAG_UK);
		putFlagId("ua", Resources.FLAG_UKRAINE);
		putFlagId("us", Resources.FLAG_USA);
	}
	
	private static void putFlagId(String countryCode, int id) {
		flagIds.put(countryCode,id);
	}
	
	/**
	 * Exact, case-sensitive match on lowercase three-letter codes. Any other string, two-letter
	 * codes included, comes back unchanged: "deu" gives "de", but "DEU" stays "DEU". A null
	 * argument throws NullPointerException from equals.
	 */
	public static String normalizeCountryCode(String countryCode) {
		if(countryCode.equals("aus")) countryCode="au";
		else if(countryCode.equals("aut")) countryCode="at";
		else if(countryCode.equals("chn")) countryCode="cn";
		else if(countryCode.equals("fra")) countryCode="fr";
		else if(countryCode.equals("deu")) countryCode="de";
		else if(countryCode.equals("ind")) countryCode="in";
		else if(countryCode.equals("irl")) countryCode="ie";
		else if(countryCode.equals("ita")) countryCode="it";
		else if(countryCode.equals("jpn")) countryCode="jp";
		else if(countryCode.equals("mys")) countryCode="my";
		else if(countryCode.equals("nld")) countryCode="nl";
		else if(countryCode.equals("nzl")) countryCode="nz";
		else if(countryCode.equals("nor")) countryCode="no";
		else if(countryCode.equals("pol")) countryCode="pl";
		else if(countryCode.equals("rus")) countryCode="ru";
		else if(countryCode.equals("zaf")) countryCode="za";
		else if(countryCode.equals("kor")) countryCode="kr";
		else if(countryCode.equals("esp")) countryCode="es";
		else if(countryCode.equals("swe")) countryCode="se";
		else if(countryCode.equals("twn")) countryCode="tw";
		else if(countryCode.equals("gbr")) countryCode="gb";
		else if(countryCode.equals("ukr")) countryCode="ua";
		else if(countryCode.equals("usa")) countryCode="us";
		return countryCode;
	}
	
	public static void registerFlagTextures(TextureManager textureManager) {
		// The unknown flag is never stored in flagIds, yet it is loaded here because getFlagId
		// returns it for every miss.
		textureManager.loadBitmap(Resources.FLAG_UNKNOWN, "graphics/flags/unknown.png");
		textureManager.loadBitmap(Resources.FLAG_AUSTRALIA, "graphics/flags/australia.png");
		textureManager.loadBitmap(Resources.FLAG_AUSTRIA, "graphics/flags/austria.png");
		textureManager.loadBitmap(Resources.FLAG_CHINA, "graphics/flags/china.png");
		textureManager.loadBitmap(Resources.FLAG_FRANCE, "graphics/flags/france.png");
		textureManager.loadBitmap(Resources.FLAG_GERMANY, "graphics/flags/germany.png");
		textureManager.loadBitmap(Resources.FLAG_INDIA, "graphics/flags/india.png");
		textureManager.loadBitmap(Resources.FLAG_IRELAND, "graphics/flags/ireland.png");
		textureManager.loadBitmap(Resources.FLAG_ITALY, "graphics/flags/italy.png");
		textureManager.loadBitmap(Resources.FLAG_JAPAN, "graphics/flags/japan.png");
		textureManager.loadBitmap(Resources.FLAG_MALAYSIA, "graphics/flags/malaysia.png");
		textureManager.loadBitmap(Resources.FLAG_NETHERLANDS, "graphics/flags/netherlands.png");
		textureManager.loadBitmap(Resources.FLAG_NEW_ZEALAND, "graphics/flags/newzealand.png");
		textureManager.loadBitmap(Resources.FLAG_NORWAY, "graphics/flags/norway.png");
		textureManager.loadBitmap(Resources.FLAG_POLAND, "graphics/flags/poland.png");
		textureManager.loadBitmap(Resources.FLAG_RUSSIA, "graphics/flags/russia.png");
		textureManager.loadBitmap(Resources.FLAG_SOUTH_AFRICA, "graphics/flags/southafrica.png");
		textureManager.loadBitmap(Resources.FLAG_SOUTH_KOREA, "graphics/flags/southkorea.png");
		textureManager.loadBitmap(Resources.FLAG_SPAIN, "graphics/flags/spain.png");
		textureManager.loadBitmap(Resources.FLAG_SWEDEN, "graphics/flags/sweden.png");
		textureManager.loadBitmap(Resources.FLAG_TAIWAN, "graphics/flags/taiwan.png");
		textureManager.loadBitmap(Resources.FLAG_UK, "graphics/flags/uk.png");
		textureManager.loadBitmap(Resources.FLAG_UKRAINE, "graphics/flags/ukraine.png");
		textureManager.loadBitmap(Resources.FLAG_USA, "graphics/flags/usa.png");
	}
	
	/**
	 * Looks up the code as given, without normalizing it. For example, "us" gives FLAG_USA, but
	 * "usa" gives FLAG_UNKNOWN unless it first goes through normalizeCountryCode.
	 */
	public static int getFlagId(String countryCode) {
		Integer id=(Integer)flagIds.get(countryCode);
		// HashMap accepts a null key, so a null code lands here as a miss. The || short-circuits,
		// so the unboxing comparison with 0 runs only on a non-null id, and a stored id of 0 is
		// also treated as unknown.
		if(id==null||id==0) return Resources.FLAG_UNKNOWN;
		else return id;
	}
}
