/*
 * Drives a screen for adding or editing a product. The seller picks category, name, degree and
 * capacity from server-loaded lists, then the server returns a matching price and image. On create
 * it requests the category, degree and capacity lists. Each header tap opens or closes a panel of
 * option views, and each option tap stores its text and id in shared fields. Once category, degree
 * and capacity ids are all non-zero, it asks for price and image. Save sends the stored texts to
 * the save or the update endpoint, and every request and its reply go through postRequest, which
 * branches on a request-kind constant.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.ProductInfoBean;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 新商家添加/编辑商品界面
 */
public class NewSellerCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The four header rows open and close the option panels held in the LinearLayouts below. The
	 * price and introduction rows are made visible in edit mode, or once a price reply arrives.
	 */
	private RelativeLayout typeLayout, nameLayout, NODLayout, capacityLayout,
			priceRelativelayout, introductionRelativelayout;
	private LinearLayout typeLinearLayout, nameLinearLayout, NODLinearLayout,
			capacityLinearLayout;
	private TextView typeTextView, nameTextView, NODTextView, capacityTextView,
			priceTextView;
	private EditText goodIntroductionEdittext;
	/**
	 * A chosen value is shown as label plus ":" plus value, for example the degree label followed
	 * by ":" and the picked degree text; the bare label means nothing is chosen.
	 */
	private String typeDefaultText = "品类", nameDefaultText = "品名",
			NODDefaultText = "度数", capacityDefaultText = "容量";
	private String productId = ""; // 商品Id，编辑时有值
	/**
	 * Zero means not chosen. getGoodPriceAndPic sends nothing until the category, degree and
	 * capacity ids are all non-zero. getCategory sets typeId to -1 for the top-level category
	 * request, and analysisData sets nameId to -1 when a category has no names.
	 */
	private int typeId = 0, nameId = 0, NODId = 0, capacityId = 0;// 品类/品名/度数/容量的ID
	/**
	 * Save and update send these texts, not the ids. In edit mode they are filled from the passed
	 * product, so saving works without picking again.
	 */
	private String type, name, NOD, capacity; // 品类、品名、度数、容量的显示文字,提交时的参数
	/**
	 * Set from the edited product or from a price reply; checkNull refuses to save while it is
	 * zero or less.
	 */
	private double price; // 商品价格
	private ImageView productImageView; // 显示图片的imageview
	private String imageUrl; // 商品图片路径
	/**
	 * Holds the path relative to the server host; the displayed image URL is this path with the
	 * host prefixed, and only the relative path is submitted.
	 */
	private String uploadImageUrl = null; // 服务器返回的图片路径,提交时的参数
	private Button centerButton; // 标题按钮，商品 添加/编辑
	private String goodIntroduction; // 商品介绍

	private List<ProductInfoBean> typeList; // 品类列表
	private List<ProductInfoBean> nameList; // 品名列表
	private List<ProductInfoBean> NODList; // 度数列表
	private List<ProductInfoBean> capacityList; // 容量列表
	/**
	 * Each flag is true while its option panel is open. A header tap reads its flag to open or
	 * close the panel; an option tap fills the field of the panel that holds it.
	 */
	private boolean typeIsChecked = false, nameIsChecked = false,
			NODIsChecked = false, capacityIsChecked = false;

	private StoreGoodsBean mStoreGoodsBean; // 商品实体类
	/**
	 * Set when the activity is started with any extras; it makes the save button call updateData
	 * instead of saveData.
	 */
	private boolean isUpdate = false;
	private Bundle bundle;

	private ProgressDialog progressDialog;
	/**
	 * Request kinds passed to postRequest so that onResponse knows how to handle the reply.
	 * GET_CATEGORY is used for both the category list and a category's names, and typeId tells the
	 * two apart.
	 */
	private final static int GET_CATEGORY = 1, GET_DEGREE = 2,
			GET_CAPACITY = 3, POST_IMAGEANDPIC = 4, POST_SAVEDATA = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView. initViews must run before
		// initDatas, which writes to the title button and the header text views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.new_seller_center_layout);
		initViews();
		initDatas();
	}

	/**
	 * 初始化布局文件中的控件
	 */
	protected void initViews() {
		typeLayout = (RelativeLayout) findViewById(R.id.good_type_name_relativelayout);
		nameLayout = (RelativeLayout) findViewById(R.id.good_name_relativelayout);
		NODLayout = (RelativeLayout) findViewById(R.id.good_NOD_relativelayout);
		capacityLayout = (RelativeLayout) findViewById(R.id.good_capacity_relativelayout);
		priceRelativelayout = (RelativeLayout) findViewById(R.id.good_price_relativelayout);
		introductionRelativelayout = (RelativeLayout) findViewById(R.id.good_introduction_relativelayout);
		typeLinearLayout = (LinearLayout) findViewById(R.id.good_type_name_linearlayout);
		nameLinearLayout = (LinearLayout) findViewById(R.id.good_name_layout);
		NODLinearLayout = (LinearLayout) findViewById(R.id.good_NOD_layout);
		capacityLinearLayout = (LinearLayout) findViewById(R.id.good_capacity_layout);
		typeTextView = (TextView) findViewById(R.id.good_type_name_textview);
		nameTextView = (TextView) findViewById(R.id.good_name_textview);
		NODTextView = (TextView) findViewById(R.id.good_NOD_textview);
		capacityTextView = (TextView) findViewById(R.id.good_capacity_textview);
		productImageView = (ImageView) findViewById(R.id.good_imageview);
		priceTextView = (TextView) findViewById(R.id.good_price_textview);
		goodIntroductionEdittext = (EditText) findViewById(R.id.good_introduction_edittext);

		// 设置标题栏
		Button backeButton = (Button) findViewById(R.id.back_button);
		// The back button finishes without saving; the right title button is the save action.
		backeButton.setOnClickListener(this);
		centerButton = (Button) findViewById(R.id.center_button);
		// Add mode is the default title; initDatas switches it to the edit title when extras are
		// present.
		centerButton.setText("添加商品");
		Button saveButton = (Button) findViewById(R.id.right_button);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);

		// Only the four headers get this listener here; each option row gets its own listener in
		// createButton or createTextView.
		typeLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		NODLayout.setOnClickListener(this);
		capacityLayout.setOnClickListener(this);
	}

	/**
	 * In edit mode this copies the passed product into the shared fields and views. The ids stay
	 * 0, so no price lookup happens until the seller picks again. It then requests the three
	 * option lists in both modes.
	 */
	protected void initDatas() {
		// 获取上一页传递的数据
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isUpdate = true;
			centerButton.setText("编辑商品");
			mStoreGoodsBean = (StoreGoodsBean) bundle
					.getSerializable("StoreGoodsEdit");
			// productId is sent as product_id by updateData.
			productId = mStoreGoodsBean.getId();

			// 显示商品品类信息
			if (StringUtils.isEmpty(mStoreGoodsBean.getCategoryType())) {
				typeTextView.setText(typeDefaultText);
			} else {
				type = mStoreGoodsBean.getCategoryType();
				typeTextView.setText(typeDefaultText + ":" + type);
			}
			if (StringUtils.isEmpty(mStoreGoodsBean.getName())) {
				nameTextView.setText(nameDefaultText);
			} else {
				name = mStoreGoodsBean.getName();
				// Keeps only the text between the first and second hyphen, so "A-B-C" shows as
				// "B", and "A-B" as "B". The check is > 0, so a leading hyphen is not split.
				if (name.indexOf("-") > 0) {
					name = name.substring(name.indexOf("-") + 1);
					if (name.indexOf("-") >= 0) {
						name = name.substring(0, name.indexOf("-"));
					}
				}
				nameTextView.setText(nameDefaultText + ":" + name);
			}
			if (StringUtils.isEmpty(mStoreGoodsBean.getDegree())) {
				NODTextView.setText(NODDefaultText);
			} else {
				NOD = mStoreGoodsBean.getDegree();
				NODTextView.setText(NODDefaultText + ":" + NOD);
			}
			if (StringUtils.isEmpty(mStoreGoodsBean.getCapacity())) {
				capacityTextView.setText(capacityDefaultText);
			} else {
				capacity = mStoreGoodsBean.getCapacity();
				capacityTextView.setText(capacityDefaultText + ":" + capacity);
			}

			// The host prefix is used only to display the image. The relative path is kept as
			// uploadImageUrl, so an edit that changes nothing resubmits the same image.
			String Url = "http://www.winestore.example:10000/" + mStoreGoodsBean.getImgRealPath();
			uploadImageUrl = mStoreGoodsBean.getImgRealPath();

			imageUrl = Url;
			Picasso.with(this).load(imageUrl).into(productImageView);

			price = Double.valueOf(mStoreGoodsBean.getPrice());
			// String.valueOf on a double always shows a decimal part, for example a price of 25 is
			// shown as 25.0.
			priceTextView.setText("价格:￥" + String.valueOf(price));

			goodIntroductionEdittext.setEnabled(true);
			goodIntroductionEdittext.setText(""
					+ mStoreGoodsBean.getIntroduction());
			nameLayout.setVisibility(View.VISIBLE);
			priceRelativelayout.setVisibility(View.VISIBLE);
			introductionRelativelayout.setVisibility(View.VISIBLE);
		}
		// getCategory(-1) asks for top-level categories and shows the progress dialog. The degree
		// and capacity requests run alongside it without their own dialog. Whichever of the three
		// replies succeeds first dismisses that shared dialog.
		getCategory(-1);// 初始化品类
		getDegree();
		getCapacity();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.right_button:
			// The introduction is read here so that both the save and the update path send the
			// current text.
			goodIntroduction = goodIntroductionEdittext.getText().toString();
			if (isUpdate) {
				updateData();
			} else {
				saveData();
			}
			break;
		case R.id.good_type_name_relativelayout:
			// A tap before the category list has loaded does nothing. The panel's rows are rebuilt
			// from the current list each time it opens, and nothing is rebuilt when it closes.
			if (typeList == null || typeLinearLayout == null) {
				return;
			}
			// 清空旧选项，避免重复添加
			typeLinearLayout.removeAllViews();
			ImageView typeImageView = (ImageView) findViewById(R.id.good_type_name_imageview);
			// Open style is a red header with white text and icon; closed style is the frame
			// background with red text and a right-pointing red icon. The flag records which state
			// the header is in.
			if (!typeIsChecked) {
				typeIsChecked = true;
				typeLinearLayout.setVisibility(View.VISIBLE);
				typeLayout.setBackgroundResource(R.drawable.red_button_bg);
				typeTextView.setTextColor(getResources().getColor(R.color.app_bg));
				typeImageView.setImageResource(R.drawable.icon_white);
				createTextView(typeDefaultText, typeTextView, typeImageView,
						typeLayout, typeLinearLayout, typeList);
			} else {
				typeIsChecked = false;
				typeLinearLayout.setVisibility(View.GONE);
				typeLayout.setBackgroundResource(R.drawable.seller_frame);
				typeTextView.setTextColor(getResources().getColor(R.color.red_textcolor));
				typeImageView.setImageResource(R.drawable.icon_red_right);
			}

			break;
		case R.id.good_name_relativelayout:
			// nameList is filled only after a category is picked and has names. Until then the
			// panel stays hidden and the seller is asked to pick a category first.
			if (nameList == null || nameList.size() <= 0) {
				if (nameLinearLayout != null) {
					nameLinearLayout.setVisibility(View.GONE);
					Toast.makeText(this, "请先选择品类！", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (nameLinearLayout == null) {
				return;
			}

			// 清空旧选项，避免重复添加
			nameLinearLayout.removeAllViews();

			ImageView nameImageView = (ImageView) findViewById(R.id.good_name_imageview);
			if (!nameIsChecked) {
				nameIsChecked = true;
				nameLinearLayout.setVisibility(View.VISIBLE);
				nameLinearLayout.setBackgroundResource(R.drawable.frame_gray);
				nameLayout.setBackgroundResource(R.drawable.red_button_bg);
				nameTextView.setTextColor(getResources().getColor(R.color.app_bg));
				nameImageView.setImageResource(R.drawable.icon_white);
				createTextView(nameDefaultText, nameTextView, nameImageView,
						nameLayout, nameLinearLayout, nameList);
			} else {
				nameIsChecked = false;
				nameLinearLayout.setVisibility(View.GONE);
				nameLayout.setBackgroundResource(R.drawable.seller_frame);
				nameTextView.setTextColor(getResources().getColor(R.color.red_textcolor));
				nameImageView.setImageResource(R.drawable.icon_red_right);
			}
			break;
		case R.id.good_NOD_relativelayout:
			// Unlike the name panel, an empty degree list only hides the panel and shows no
			// message.
			if (NODList == null || NODList.size() <= 0) {
				if (NODLinearLayout != null) {
					NODLinearLayout.setVisibility(View.GONE);
				}
				return;
			}
			if (NODLinearLayout == null) {
				return;
			}

			// 清空旧选项，避免重复添加
			NODLinearLayout.removeAllViews();

			ImageView NODImageView = (ImageView) findViewById(R.id.good_NOD_imageview);
			if (!NODIsChecked) {
				NODIsChecked = true;
				NODLinearLayout.setVisibility(View.VISIBLE);
				NODLinearLayout.setBackgroundResource(R.drawable.frame_gray);
				NODLayout.setBackgroundResource(R.drawable.red_button_bg);
				NODTextView.setTextColor(getResources().getColor(R.color.app_bg));
				NODImageView.setImageResource(R.drawable.icon_white);
				// Degree and capacity options are built as buttons; category and name options are
				// built as text rows by createTextView.
				createButton(NODDefaultText, NODTextView, NODImageView,
						NODLayout, NODLinearLayout, NODList);
			} else {
				NODIsChecked = false;
				NODLinearLayout.setVisibility(View.GONE);
				NODLayout.setBackgroundResource(R.drawable.seller_frame);
				NODTextView.setTextColor(getResources().getColor(R.color.red_textcolor));
				NODImageView.setImageResource(R.drawable.icon_red_right);
			}
			break;
		case R.id.good_capacity_relativelayout:
			// Same rules as the degree panel: nothing opens until the capacity list has loaded.
			if (capacityList == null || capacityList.size() <= 0) {
				if (capacityLinearLayout != null) {
					capacityLinearLayout.setVisibility(View.GONE);
				}
				return;
			}
			if (capacityLinearLayout == null) {
				return;
			}

			// 清空旧选项，避免重复添加
			capacityLinearLayout.removeAllViews();

			ImageView capacityImageView = (ImageView) findViewById(R.id.good_capacity_imageview);
			if (!capacityIsChecked) {
				capacityIsChecked = true;
				capacityLinearLayout.setVisibility(View.VISIBLE);
				capacityLinearLayout.setBackgroundResource(R.drawable.frame_gray);
				capacityLayout.setBackgroundResource(R.drawable.red_button_bg);
				capacityTextView.setTextColor(getResources().getColor(R.color.app_bg));
				capacityImageView.setImageResource(R.drawable.icon_white);
				createButton(capacityDefaultText, capacityTextView,
						capacityImageView, capacityLayout, capacityLinearLayout,
						capacityList);
			} else {
				capacityIsChecked = false;
				capacityLinearLayout.setVisibility(View.GONE);
				capacityLayout.setBackgroundResource(R.drawable.seller_frame);
				capacityTextView.setTextColor(getResources().getColor(R.color.red_textcolor));
				capacityImageView.setImageResource(R.drawable.icon_red_right);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 动态创建按钮
	 * 
	 * @param parentView
	 */
	private void createButton(final String defaultText,
			final TextView parentView, final ImageView parentImageView,
			final RelativeLayout rLayout, final LinearLayout layout,
			final List<ProductInfoBean> list) {
		for (int i = 0; i < list.size(); i++) {
			final Button button = new Button(this);
			button.setBackgroundResource(R.drawable.gray_layout_bg);
			button.setText(list.get(i).getInformation());
			button.setTag(list.get(i).getId());
			button.setTextColor(getResources().getColor(R.color.app_bg));
			button.setTextSize(16);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80, 1);
			param.setMargins(10, 12, 10, 10);
			button.setLayoutParams(param);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tapped button stays red; the other buttons keep their style until the
					// panel reopens, which rebuilds every button.
					button.setBackgroundResource(R.drawable.red_button_bg);
					layout.setVisibility(View.GONE);
					// The panel that holds the button decides the field, so with both panels open a
					// tap fills the field of its own list.
					if (layout == NODLinearLayout) {
						parentView.setText(defaultText + ":"
								+ button.getText());
						NOD = button.getText().toString();
						NODId = (Integer) button.getTag();
						NODIsChecked = false;
					} else if (layout == capacityLinearLayout) {
						parentView.setText(defaultText + ":"
								+ button.getText());
						capacity = button.getText().toString();
						capacityId = (Integer) button.getTag();
						capacityIsChecked = false;
					}
					// This closed-style reset runs for any panel, but only the degree and capacity
					// panels also update a field.
					rLayout.setBackgroundResource(R.drawable.seller_frame);
					parentView.setTextColor(getResources().getColor(R.color.red_textcolor));
					parentImageView.setImageResource(R.drawable.icon_red_right);
					getGoodPriceAndPic(typeId, nameId, NODId, capacityId);
				}
			});
			layout.addView(button);
		}
	}

	/**
	 * Builds the tappable rows for the category and name lists. A tap in the name panel fills the
	 * name; a tap in the category panel is a category pick.
	 */
	private void createTextView(final String defaultText,
			final TextView parentView, final ImageView parentImageView,
			final RelativeLayout rLayout, final LinearLayout layout,
			List<ProductInfoBean> list) {
		for (int i = 0; i < list.size(); i++) {
			final TextView tv = new TextView(this);
			// Surrounding whitespace is trimmed, so the stored name or category text is the
			// trimmed text.
			tv.setText(list.get(i).getInformation().trim());
			tv.setTag(list.get(i).getId());
			tv.setTextSize(18);
			tv.setBackgroundResource(R.drawable.frame_gray);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 70);
			tv.setPadding(20, 10, 10, 10);
			tv.setLayoutParams(param);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tv.setTextColor(getResources().getColor(R.color.red_textcolor));
					layout.setVisibility(View.GONE);
					rLayout.setBackgroundResource(R.drawable.seller_frame);
					parentView.setText(defaultText + ":" + tv.getText());
					if (layout == nameLinearLayout) {
						name = tv.getText().toString();
						nameId = (Integer) tv.getTag();
						nameIsChecked = false;
					} else {
						// Requests this category's names. typeId is now above zero, so the reply
						// fills nameList instead of typeList.
						getCategory((Integer) tv.getTag());
						capacityIsChecked = false;
						type = tv.getText().toString();
						typeId = (Integer) tv.getTag();
						// A new category clears the chosen name, degree and capacity with their
						// ids, so the price lookup waits for this category's own choices.
						name = "";
						NOD = "";
						capacity = "";
						nameId = 0;
						NODId = 0;
						capacityId = 0;
					}
					parentView.setTextColor(getResources().getColor(R.color.red_textcolor));
					parentImageView.setImageResource(R.drawable.icon_red_right);
					parentView.setText(defaultText + ":" + tv.getText());
					// After a category pick the degree and capacity ids have just been reset to 0,
					// so this call returns without a request. After a name pick it fires only if
					// all three required ids are already set.
					getGoodPriceAndPic(typeId, nameId, NODId, capacityId);
				}
			});
			layout.addView(tv);
		}
		// Runs each time the category or name panel opens, not on a tap. It resets the name,
		// degree and capacity headers to their bare labels, while the stored texts and ids stay
		// unchanged.
		TextView nameTextView = (TextView) findViewById(R.id.good_name_textview);
		TextView NODTextView = (TextView) findViewById(R.id.good_NOD_textview);
		TextView capacityTextView = (TextView) findViewById(R.id.good_capacity_textview);
		nameTextView.setText("品名");
		NODTextView.setText("度数");
		capacityTextView.setText("容量");
	}

	/**
	 * 根据品类id获取品名数据，typeid 不大于0时获取品类信息
	 * 
	 * @param typeid
	 */
	private void getCategory(int typeid) {
		// Any id of zero or less becomes -1, for example getCategory(0) sends -1. analysisData
		// reads typeId == -1 to decide that the reply is the category list.
		if (typeid > 0) {
			typeId = typeid;
		} else {
			typeId = -1;
		}
		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/category", true, "user_login_file",
				Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			json.put("mobile_parent_id", typeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaces the shared progressDialog reference with a new non-cancelable dialog. It is
		// dismissed in postRequest's handlers.
		progressDialog = ProgressDialog.show(NewSellerCenterActivity.this,
				getResources().getString(R.string.app_name), "正在加载数据", true);
		progressDialog.setCancelable(false);
		postRequest(url, RequestUtil.getRequestMap(json), GET_CATEGORY, Request.Method.POST);
	}

	/**
	 * 调取接口获取度数数据
	 */
	private void getDegree() {
		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/degree", true, "user_login_file",
				Context.MODE_PRIVATE);
		// GET with a null parameter map, and no progress dialog of its own.
		postRequest(url, null, GET_DEGREE, Request.Method.GET);
	}

	/**
	 * 调取接口获取容量数据
	 */
	private void getCapacity() {
		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/capacity", true, "user_login_file",
				Context.MODE_PRIVATE);
		postRequest(url, null, GET_CAPACITY, Request.Method.GET);
	}

	/**
	 * 根据品类、品名、度数、容量调用接口 反馈价格和图片信息
	 */
	private void getGoodPriceAndPic(int typeId, int nameId, int NODId,
			int capacityId) {
		// nameId is not checked, so the lookup can go out with nameId 0, or -1 when the category
		// has no names. For example, type 2, name 0, degree 4 and capacity 1 sends a request.
		if (typeId == 0 || NODId == 0 || capacityId == 0) {
			return;
		}

		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/image", true, "user_login_file",
				Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			json.put("mobile_parent_id", typeId);
			json.put("mobile_child_id", nameId);
			json.put("mobile_degree_id", NODId);
			json.put("mobile_capacity_id", capacityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An already-showing dialog is reused instead of being stacked with a second one.
		if (!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(NewSellerCenterActivity.this,
					getResources().getString(R.string.app_name), "正在加载数据", true);
			progressDialog.setCancelable(false);
		}
		postRequest(url, RequestUtil.getRequestMap(json), POST_IMAGEANDPIC, Request.Method.POST);
	}

	/**
	 * 保存已经编辑的商品页面信息(商品上架)
	 */
	private void saveData() {
		// checkNull shows a toast for the first missing value and returns false, so nothing is
		// sent.
		if (!checkNull())
			return;
		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/new/save", true, "user_login_file",
				Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			// The seller id is read from the same preferences file that is passed to
			// getRequestUrl, under the key current_id.
			json.put("mobile_id", SharedPreferencesUtils
					.getDatasFromSharedPreferences(
							NewSellerCenterActivity.this,
							"user_login_file", Context.MODE_PRIVATE,
							"current_id"));
			json.put("mobile_category_type", type);
			json.put("mobile_category_name", name);
			json.put("mobile_degree", NOD);
			json.put("mobile_capacity", capacity);
			// Texts go in place of ids, plus the price and the relative image path from the last
			// price reply or from the edited product.
			json.put("mobile_price", price);
			json.put("common_image_url", uploadImageUrl);
			json.put("product_introduction", goodIntroduction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressDialog = ProgressDialog.show(NewSellerCenterActivity.this,
				getResources().getString(R.string.app_name), "正在保存数据", true);
		progressDialog.setCancelable(false);
		postRequest(url, RequestUtil.getRequestMap(json), POST_SAVEDATA, Request.Method.POST);
	}

	/**
	 * 更新编辑之后的商品信息
	 */
	private void updateData() {
		// Same checks and fields as saveData, but it sends product_id in place of the seller id.
		// Its reply is handled as POST_SAVEDATA too.
		if (!checkNull())
			return;
		String url = RequestUtil.getRequestUrl(NewSellerCenterActivity.this,
				"mobile/store/product/new/update", true, "user_login_file",
				Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			json.put("product_id", productId);
			json.put("mobile_category_type", type);
			json.put("mobile_category_name", name);
			json.put("mobile_degree", NOD);
			json.put("mobile_capacity", capacity);
			json.put("mobile_price", price);
			json.put("common_image_url", uploadImageUrl);
			json.put("product_introduction", goodIntroduction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressDialog = ProgressDialog.show(NewSellerCenterActivity.this,
				getResources().getString(R.string.app_name), "正在更新数据", true);
		progressDialog.setCancelable(false);
		postRequest(url, RequestUtil.getRequestMap(json), POST_SAVEDATA, Request.Method.POST);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its own toast. The
	 * name is never checked. For example, a chosen category with an empty degree shows the degree
	 * message and returns false. Only a non-empty category, degree and capacity with a price above
	 * zero return true.
	 */
	private boolean checkNull() {
		if (StringUtils.isEmpty(type)) {
			Toast.makeText(NewSellerCenterActivity.this, "请先选择品类！",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(NOD)) {
			Toast.makeText(NewSellerCenterActivity.this, "请先选择度数！",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(capacity)) {
			Toast.makeText(NewSellerCenterActivity.this, "请先选择容量！",
					Toast.LENGTH_SHORT).show();
		} else if (price <= 0) {
			Toast.makeText(NewSellerCenterActivity.this,
					"暂无该类产品，请重新选择产品度数或容量！", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds one request with the given method and parameter map and adds it to the shared queue.
	 * Inside the listener, "type" is this request-kind parameter, which hides the category-text
	 * field of the same name.
	 */
	private void postRequest(String url, Map<String, String> map,
			final int type, int requestMethod) {
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				requestMethod, url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObj) {
						try {
							// The code is read as an int and compared as text. 1001 means success
							// and 1011 means not logged in; any other code shows the message
							// mapped by SingleCodeMap. Every branch closes the progress dialog.
							String code = String.valueOf(jsonObj.getInt("code"));
							if ("1001".equals(code)) {
								switch (type) {
								case GET_CATEGORY:
									analysisData(jsonObj, GET_CATEGORY);
									break;
								case GET_DEGREE:
									Log.i(this.getClass().getSimpleName(),
											jsonObj.toString());
									analysisData(jsonObj, GET_DEGREE);
									break;
								case GET_CAPACITY:
									Log.i(this.getClass().getSimpleName(),
											jsonObj.toString());
									analysisData(jsonObj, GET_CAPACITY);
									break;
								case POST_IMAGEANDPIC:
									priceRelativelayout.setVisibility(View.VISIBLE);
									// The reply's message object holds imgUrl and price. The image
									// is replaced on every reply. A price of zero or less is still
									// stored, which makes checkNull block saving, and the
									// introduction is unlocked only when the price is above zero.
									JSONObject obj = jsonObj.getJSONObject("message");
									String Url = "http://www.winestore.example:10000/" + obj.getString("imgUrl");
									uploadImageUrl = obj.getString("imgUrl");
									imageUrl = Url;
									price = obj.getDouble("price");
									Picasso.with(NewSellerCenterActivity.this)
											.load(imageUrl)
											.into(productImageView);
									if (price > 0) {
										priceTextView.setText("价格:￥"
												+ String.valueOf(price));
										introductionRelativelayout.setVisibility(View.VISIBLE);
										goodIntroductionEdittext.setEnabled(true);
									} else {
										priceTextView.setText("暂无该类产品，请重新选择度数或容量！");
									}
									break;
								case POST_SAVEDATA:
									// Add and update both end here: a success toast, then finish
									// back to the previous screen.
									Toast.makeText(NewSellerCenterActivity.this,
											"保存成功！", Toast.LENGTH_SHORT).show();
									finish();
									break;
								default:
									break;
								}
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							} else if (code.equals(String.valueOf(1011))) {
								progressDialog.dismiss();
								// Code 1011 offers the login dialog while the screen stays open.
								loginDialog();
							} else {
								Toast.makeText(
										NewSellerCenterActivity.this,
										SingleCodeMap.getInstance().get(code),
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						} catch (JSONException e) {
							// A reply missing "code", or a bad field in the price reply, lands
							// here and shows a parse-failure toast.
							Toast.makeText(NewSellerCenterActivity.this, "数据解析失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Any network or HTTP error shows a connection toast and closes the
						// progress dialog.
						Toast.makeText(NewSellerCenterActivity.this,
								"访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT)
								.show();
						progressDialog.dismiss();
					}
				}, map);
		SingleRequestQueue.getInstance(NewSellerCenterActivity.this).add(
				jsonObjectPostRequest);
	}

	/**
	 * JsonObject解析数据
	 * 
	 * @param jsonObj
	 * @param returnType
	 *            1代表品类/品名，2代表度数，3代表容量
	 */
	private void analysisData(JSONObject jsonObj, int returnType) {
		// Reads the "message" array. Each entry gives an "id" and a text field: "name" for
		// categories and names, "degree" for degrees, "capacity" for capacities. Each reply
		// replaces its list instead of appending to it. A JSONException is only logged, leaving
		// the new list with the entries read before the failure.
		try {
			JSONArray arr = jsonObj.getJSONArray("message");
			switch (returnType) {
			case GET_CATEGORY:
				if (typeId == -1) {
					// 品类
					typeList = new ArrayList<ProductInfoBean>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						ProductInfoBean bean = new ProductInfoBean();
						bean.setId(obj.getInt("id"));
						bean.setInformation(obj.getString("name"));
						typeList.add(bean);
					}
				} else {
					// 品名
					nameList = new ArrayList<ProductInfoBean>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						ProductInfoBean bean = new ProductInfoBean();
						bean.setId(obj.getInt("id"));
						bean.setInformation(obj.getString("name"));
						nameList.add(bean);
					}
					// A category with no names hides the name row and sets nameId to -1.
					if (nameList.size() > 0) {
						nameLayout.setVisibility(View.VISIBLE);
					} else {
						nameId = -1;
						nameLayout.setVisibility(View.GONE);
					}
				}
				break;
			case GET_DEGREE:// 解析度数
				NODList = new ArrayList<ProductInfoBean>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ProductInfoBean bean = new ProductInfoBean();
					bean.setId(obj.getInt("id"));
					bean.setInformation(obj.getString("degree"));
					NODList.add(bean);
				}
				break;
			case GET_CAPACITY:// 解析容量
				capacityList = new ArrayList<ProductInfoBean>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ProductInfoBean bean = new ProductInfoBean();
					bean.setId(obj.getInt("id"));
					bean.setInformation(obj.getString("capacity"));
					capacityList.add(bean);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出提示登录的对话框
	 */
	private void loginDialog() {
		// Confirm closes the dialog and opens the login screen through UiController; cancel only
		// closes it and leaves this screen as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(NewSellerCenterActivity.this);
		builder.setMessage("您还未登录，是否先进行登录？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UiController.toLoginActivity(NewSellerCenterActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
