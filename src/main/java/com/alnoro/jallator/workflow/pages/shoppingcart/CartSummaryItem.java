/*
 * Serializable holder for one row of the cart summary: product and size keys, caption, count, unit
 * and original prices, amounts, voucher, thumbnail and display flags. All fields are public and
 * mutable, and they default to zero, false or null, except show_qty, which defaults to true.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import java.io.Serializable;

public class CartSummaryItem implements Serializable {

	/**
	 * Fixed so that objects serialized earlier can still be read back; changing it makes those
	 * stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = 2482883868395700174L;

	public String product_type_id;
	public String item_size_mainkey;
	public String item_caption;
	public String abbr;
	public int item_count = 0;
	public float item_price = 0f;
	public float item_price_org = 0f;
	public int item_sort;
	public float item_amount = 0f;
	public float item_amout_org = 0f; //原始的总价
	public String thumbnail_id;

	public float item_price_without_code = 0f;
	public float item_voucher = 0f;

	/**
	 * A boxed Boolean, so it can be set to null even though it starts as false.
	 */
	public Boolean item_free_type = false;//false代表这个item不是free，true代表是

	public boolean item_upsold = false;

	public String thumbnail_url;

	//store info for cnacel product
	public boolean is_cancelled = false;

	public boolean hide_real_price = false;

	public boolean show_qty = true;
}
