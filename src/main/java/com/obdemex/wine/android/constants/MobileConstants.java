/*
 * Shared string keys used to name request fields, response fields and extras across the mobile
 * screens, plus a few numeric settings and reply codes. BuyWineFragment shows how they are used:
 * it puts SHOP_CODE, LONGITUDE, LATITUDE and CURRENT_PAGE into a request body, then reads CODE and
 * MESSAGE from the reply and compares the code with NORMAL. Several names share one string value,
 * so writing under either name sets the same key.
 */
package com.obdemex.wine.android.constants;

public class MobileConstants {
	/**
	 * Holds the same string as CODE; BuyWineFragment writes this one into the request body and
	 * reads CODE from the reply.
	 */
	public static final String SHOP_CODE = "code";
	public static final String PRODUCT_ID = "productId";
	public static final String MOBILE_STORE_ID = "storeId";
	public static final String PRODUCT_NAME = "productName";

	public static final String MOBILE_ADDRESS = "mobile_address";

	public static final String MOBILE_PHONE = "mobile_phone";
	public static final String MOBILE_START_PRICE = "mobile_start_price";
	public static final String MOBILE_AREA = "mobile_area";

	public static final String MOBILE_TYPE = "mobile_type";

	/**
	 * Value for MOBILE_TYPE, alongside MOBILE_TYPE_STORE below.
	 */
	public static final String MOBILE_TYPE_CUSTOMER = "mobile_customer";

	public static final String MOBILE_TYPE_STORE = "mobile_store";

	public static final String MOBILE_STORE_NAME = "mobile_store_name";

	public static final String MOBILE_HAND_IMAGE = "mobile_hand_image";

	public static final String MOBILE_LICENSE_IMAGE = "mobile_license_image";

	public static final String MOBILE_CAPACITY_ID = "mobile_capacity_id";

	public static final String MOBILE_ID_NUMBER = "mobile_id_number";

	public static final String MOBILE_ID_POSITIVE_IMAGE = "mobile_id_positive_image";

	public static final String MOBILE_ID_REVERSE_IMAGE = "mobile_id_reverse_image";

	public static final String MOBILE_NAME = "mobile_name";

	public static final String MOBILE_CAPACITY = "mobile_capacity";

	public static final String MOBILE_VALIDATE = "mobile_validate";

	public static final String MOBILE_LOGIN_FIELD = "mobile_login_field";

	public static final String MOBILE_LOGIN_TYPE = "mobile_login_type";

	public static final String MOBILE_BOOK_WINE_PHONE = "mobile_wine_phone";

	public static final String MOBILE_PRICE = "mobile_price";

	/**
	 * Value form for MOBILE_LOGIN_TYPE when no login type is set.
	 */
	public static final String MOBILE_LOGIN_TYPE_UNKNOWN = "mobile_unknown";

	public static final String MOBILE_PASSWORD = "mobile_password";

	public static final String MOBILE_CATEGORY_NAME = "mobile_category_name";

	public static final String MOBILE_CATEGORY_TYPE = "mobile_category_type";

	public static final String MOBILE_SENT_CONTENT = "mobile_content";

	public static final String MOBILE_HEAD_IMAHE = "mobile_head_image";

	public static final String ID = "id";

	/**
	 * Key of the reply object that holds the payload; BuyWineFragment parses it only when CODE
	 * equals NORMAL.
	 */
	public static final String MESSAGE = "message";

	public static final String MOBILE_DRINK_DESCRIPTION_INDEX = "mobile_drink_description_index";

	public static final String MOBILE_DRINK_DESCRIPTION = "mobile_drink_description";

	public static final String MOBILE_INSTRUCTION = "mobile_instruction";

	public static final String MOBILE_DEGREE_ID = "mobile_degree_id";

	public static final String MOBILE_DEGREE = "mobile_degree";

	public static final String PK_PERSON_ID = "pk_person_id";

	/**
	 * Same string as MOBILE_SENT_CONTENT, so the two names address one key.
	 */
	public static final String MOBILE_CONTENT = "mobile_content";
	public static final String CODE = "code";

	/**
	 * Same string as ACCESS_TOKEN and Constants.TENCENT_ACCESS_TOKEN.
	 */
	public static final String MOBILE_ACCESS_TOKEN = "access_token";

	public static final String MOBILE_SEX = "mobile_sex";
	public static final String MOBILE_BIRTHDAY = "mobile_birthday";
	public static final String MOBILE_ID = "mobile_id";
	public static final String MOBILE_ID_POSITIVE_REAL_PATH = "mobile_id_positive_real_path";
	public static final String MOBILE_ID_REVERSE_REAL_PATH = "mobile_id_reverse_real_path";
	public static final String MOBILE_HAND_REAL_PATH = "mobile_hand_real_path";
	public static final String MOBILE_LICENSE_REAL_PATH = "mobile_license_real_path";
	public static final String MOBILE_PROVINCE = "mobile_province";
	public static final String MOBILE_CITY = "mobile_city";
	public static final String MOBILE_PARENT_ID = "mobile_parent_id";
	public static final String MOBILE_CHILD_ID = "mobile_child_id";
	public static final String MOBILE_PAGE_NO = "mobile_page_no";
	/**
	 * Page key that BuyWineFragment sends with the store list request; MOBILE_PAGE_NO and
	 * APPOINTMENT_PAGE are separate page keys with other strings.
	 */
	public static final String CURRENT_PAGE = "currentPage";
	public static final String MOBILE_BG_IMAGE = "mobile_bg_image";
	public static final String MOBILE_BG_IMAGE_REAL_PATH = "mobile_bg_image_real_path";
	public static final String MOBILE_HEAD_REAL_IMAGE_PATH = "mobile_head_real_image_path";
	/**
	 * Coordinate keys filled from SingleBDLocation when a store list is requested.
	 */
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";

	public static final String COMMON_IMAGE_URL = "common_image_url";
	public static final String REPORT_ID = "report_id";
	public static final String REPORT_TYPE = "report_type";
	/**
	 * The two values that REPORT_TYPE can take here.
	 */
	public static final String REPORT_TYPE_BAD_INFO = "bad_info";
	public static final String REPORT_TYPE_ADVERTISING = "advertising";

	public static final String PRODUCT_INTRODUCTION = "product_introduction";
	/**
	 * Same relative path as Constants.SHARE_DEFAULT_IMAGE_URL.
	 */
	public static final String WINE_TALK_DEFAULT_IMAGE_URL = "upload/default/logo/logo.png";

	public static final String MOBILE_USER_NAME = "mobile_user_name";

	public static final String BBS_IMG_REAL_PATH = "bbs_img_real_path";

	public static final String BBS_TITLE = "bbs_title";

	public static final String BBS_CONTENT = "bbs_content";

	/**
	 * A number (6), not a key; the paging in BuyWineFragment sends only a page number and does not
	 * read it.
	 */
	public static final int MOBILE_PAGE_SIZE = 6;

	public static final String BBS_PAGE = "bbs_page";

	public static final String BBS_ARTICLE_ID = "bbs_article_id";

	public static final String BBS_IMG_URL = "bbs_img_url";

	public static final String BBS_REPLY_ID = "bbs_reply_id";

	public static final String BBS_PUBLISHER_ID = "bbs_publisher_id";

	public static final String BBS_COMMENT_ID = "bbs_comment_id";

	/**
	 * A number (120), not a key.
	 */
	public static final int BBS_CONTENT_WORD_NUM = 120;

	public static final String ACCESS_TOKEN = "access_token";

	public static final String APPOINTMENT_STATUS = "appointment_status";

	public static final String APPOINTMENT_PERSON_STATUS = "appointment_person_status";

	public static final String APPOINTMENT_ADDRESS = "appointment_address";

	public static final String APPOINTMENT_PAGE = "current_page";

	public static final String TYPE = "type";

	/**
	 * The two values defined for TYPE.
	 */
	public static final String TYPE_APPOINTMENT = "appointment";

	public static final String TYPE_BBS = "bbs";

	public static final String APPOINTMENT_DISTANCE = "appointment_distance";

	public static final String APPOINTMENT_DAYS = "appointment_days";

	public static final String APPOINTMENT_ID = "appointment_id";

	/**
	 * Reply code that BuyWineFragment treats as success; any other code is looked up in
	 * SingleCodeMap and shown as a toast.
	 */
	public static final String NORMAL = "1001";

	public static final String SHAKE_NUM_NULL = "1037";
	/**
	 * Same string as TYPE; the ints below are the values defined for it.
	 */
	public static final String MOBILE_SHAKE_RESULT_TYPE = "type";
	public static final String MOBILE_SHAKE_RESULT_SCORE = "increaseIntegral";
	/**
	 * Five distinct codes, 1 to 5, one per kind of shake result.
	 */
	public static final int MOBILE_SHAKE_RESULT_TYPE_STORE = 1;
	public static final int MOBILE_SHAKE_RESULT_TYPE_PRODUCT = 2;
	public static final int MOBILE_SHAKE_RESULT_TYPE_SCORE = 3;
	public static final int MOBILE_SHAKE_RESULT_TYPE_ENGAGEMENT = 4;
	public static final int MOBILE_SHAKE_RESULT_NULL = 5;

	public static final String APPOINTMENT_SUBSCRIBE_STATUS = "appointment_subscribe_status";
}
