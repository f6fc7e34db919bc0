/*
 * Builds a white vertical layout holding a title and a body text, both taken from TITLE and BODY
 * at the index location, so each LOCATION_FLOAT_CONTENT_CONFIG constant picks the matching pair.
 */
package jp.co.galvetia.appc.sdk.android.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the SDK's agreement texts: a title and a short body, dark on white.
 */
public class AgreementLayout {

	/** プライバシーポリシー */
	public static final int LOCATION_FLOAT_CONTENT_CONFIG0 = 0;
	/** オプトアウト */
	public static final int LOCATION_FLOAT_CONTENT_CONFIG1 = 1;
	/** 利用規約 */
	public static final int LOCATION_FLOAT_CONTENT_CONFIG2 = 2;

	/**
	 * Indexed by the location constants. TITLE and BODY must keep the same length and order, and a
	 * location outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TITLE = {
		"プライバシーポリシー",
		"オプトアウト",
		"利用規約"
	};

	private static final String[] BODY = {
		"本アプリは広告の配信と効果測定のため、appC IDとアプリの利用状況を送信します。"
				+ "氏名や電話番号など個人を特定する情報は送信しません。",
		"appC IDの新規発行、またはappC IDの消去と利用状況の送信停止を選べます。",
		"本アプリの広告機能を利用するには、appC IDの発行と利用状況の送信に同意してください。"
				+ "同意はいつでもオプトアウトから取り消せます。"
	};

	/**
	 * @param parent added to when not null
	 * @param location one of LOCATION_FLOAT_CONTENT_CONFIG0 to 2
	 */
	public static LinearLayout getAgreementLayout(Context context, ViewGroup parent, int location) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(10, 10, 10, 10);

		TextView title = new TextView(context);
		title.setText(TITLE[location]);
		title.setTextSize(18f);
		title.setTextColor(Color.parseColor("#333333"));
		layout.addView(title);

		TextView body = new TextView(context);
		body.setText(BODY[location]);
		body.setTextSize(14f);
		body.setTextColor(Color.parseColor("#333333"));
		layout.addView(body);

		// The layout is added to the parent only after both texts are in place; callers that pass
		// null, such as AgreementDialogHelper, attach it themselves.
		if (parent != null) {
			parent.addView(layout);
		}
		return layout;
	}
}
