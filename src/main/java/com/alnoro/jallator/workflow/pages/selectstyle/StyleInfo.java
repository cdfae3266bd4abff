/*
 * Holds one style or finish option as described by a server JSON object. Gson maps JSON keys onto
 * the snake_case fields by name, which is why the fields and accessors keep underscored names.
 * Setters let callers build or adjust an option by hand after parsing. Both getType and getFinish
 * read the same finish field.
 */
package com.alnoro.jallator.workflow.pages.selectstyle;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class StyleInfo {

	private String option_id;
	private String price;
	private String price_desc;
    private String price_symbol;
    private String origin_price;
	private String desc;
	private String icon;
	private String title;
	private String sku_id;
	/**
	 * Holds whatever list Gson built; it stays null when the key is absent.
	 */
	private List<String> overlays;
    /**
     * Stays false when the JSON has no is_default key.
     */
    private boolean is_default;

	private String finish;

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}
	
	public String getPrice_symbol() {
        return price_symbol;
    }

    public String getIcon() {
		return icon;
	}

	public String getSku_id() {
		return sku_id;
	}

	/**
	 * Alias of getFinish; there is no separate type field.
	 */
	public String getType() {
		return this.finish;
	}

	public String getFinish() {
		return finish;
	}

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String text) {
		option_id = text;
	}

	public List<String> getOverlays() {
		return overlays;
	}

	public boolean isIs_default() {
        return is_default;
    }

    public String getPrice_desc() {
        return price_desc;
    }

    public String getTitle() {
		return title;
	}

	/**
	 * Round-trips the JSONObject through its string form, so rsp must be non-null. JSON keys
	 * without a matching field are ignored, and fields whose keys are missing keep their defaults
	 * (null or false).
	 */
	public static StyleInfo convertResponse(JSONObject rsp) {
		StyleInfo strongTags = new Gson().fromJson(rsp.toString(), StyleInfo.class);
		return strongTags;
	}

	public String getOrigin_price() {
        return origin_price;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getOverlays.
     */
    public void setOverlays(List<String> overlays) {
		this.overlays = overlays;
	}

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_desc(String price_desc) {
        this.price_desc = price_desc;
    }

    public void setPrice_symbol(String price_symbol) {
        this.price_symbol = price_symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrigin_price(String origin_price) {
        this.origin_price = origin_price;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

}
