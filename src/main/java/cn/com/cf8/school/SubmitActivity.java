/*
 * Provides a feedback form with a content box capped at maxLength characters, a live
 * remaining-count label, and a contact field that must be non-empty before sending. submitb posts
 * both trimmed fields to the feedback URL. Its response listener passes the response text to
 * postResult as message 4097 (equal to 0x1001). The handler then turns the server's reply codes
 * into toasts or into a success dialog that closes the screen.
 */
package cn.com.cf8.school;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;

import com.lib.net.http.core.HttpClient;
import com.lib.net.http.core.HttpRequest;
import com.lib.net.http.core.HttpMethod;
import com.lib.net.http.core.HttpResponseListener;
import com.lib.net.http.core.ResponseType;
import com.lib.net.http.core.CacheMode;

import java.util.HashMap;
import java.util.Map;

public class SubmitActivity extends TitleBarActivity {

	private ImageView backButton;
	
	private TextView titleView;
	final int maxLength = 400; // 最大输入字数
	EditText contentEdit, qqEdit;

	TextView countView;
	String contents = null;
	String qq = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);

		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("意见反馈");

		backButton = (ImageView) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentEdit = (EditText) findViewById(R.id.et_text1); // 内容
		countView = (TextView) findViewById(R.id.et_number); // 剩余数量
		qqEdit = (EditText) findViewById(R.id.et_text2); // QQ

		// LengthFilter stops input beyond maxLength characters before the watcher runs.
		contentEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						maxLength) });
		contentEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private CharSequence lastText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				lastText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// countWeightedLength swaps each character outside \x00-\xff for a single "*", so
				// for ordinary text the result equals the plain length. For example, "你好ab" gives
				// 4.
				int slen = countWeightedLength(contentEdit.getText().toString());
				if (contentEdit.getText().toString().equals("")) {
					countView.setVisibility(View.INVISIBLE);
				} else {
					countView.setVisibility(View.VISIBLE);
				}
				// For example, with 10 characters entered, the counter shows 400 - 10 = 390.
				int lastNum = maxLength - slen;
				countView.setText(lastNum + "");

				selectionStart = contentEdit.getSelectionStart();
				selectionEnd = contentEdit.getSelectionEnd();
				// When the text is over maxLength, this removes the character just before the
				// cursor together with any selected range, then reapplies the text. Calling
				// setText here fires the watcher again, and that repetition stops once the length
				// is at most maxLength.
				if (lastText.length() > maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					contentEdit.setText(s);
					contentEdit.setSelection(tempSelection);
				}
			}
		});

	}

	/*
	 * 计算输入内容的长度
	 * */
	private static int countWeightedLength(String str) {
		str = str.replaceAll("[^\\x00-\\xff]", "*");
		return str.length();
	}

	/*
	 * 提交反馈
	 * */
	public void submitb(View v) {

		contents = contentEdit.getText().toString().trim();
		qq = qqEdit.getText().toString().trim();

		// The only local check is on the contact field; the server enforces the content rules and
		// reports them through the reply codes handled below.
		if (qq == null || qq.length() == 0) {
			Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();

		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("contents", contents);
			params.put("qq", qq);

			HttpRequest submitHttpRequest = new HttpRequest();
			submitHttpRequest.params = params;
			submitHttpRequest.method = HttpMethod.POST;
			submitHttpRequest.responseType = ResponseType.TEXT;
			submitHttpRequest.cacheMode = CacheMode.DYNAMIC;
			submitHttpRequest.url = ServerUrls.FEEDBACK_URL;

			submitHttpRequest.listener = new HttpResponseListener() {

				@Override
				public void onResponse(HttpRequest request, byte[] arg1, int code,
						String string) {
					// 4097 equals 0x1001, the only message code the handler acts on.
					postResult(4097, string);

				}
			};

			HttpClient.getInstance().execute(submitHttpRequest);
		}
	}

	// 处理handler的消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The response text is compared exactly against "-1" through "-4" and "1". Any other
			// text, including a null response, falls through to the final network-failure toast.
			if (msg.what == 0x1001) {
				if ("-1".equals(msg.obj)) {
					Toast.makeText(SubmitActivity.this, "提交内容不能少于两个字", Toast.LENGTH_SHORT)
							.show();
				} else if ("-2".equals(msg.obj)) {
					Toast.makeText(SubmitActivity.this, "提交次数过多，请于次日再次提交", Toast.LENGTH_SHORT)
							.show();
				} else if ("-3".equals(msg.obj)) {
					Toast.makeText(SubmitActivity.this, "请勿重复提交", Toast.LENGTH_SHORT).show();
				} else if ("-4".equals(msg.obj)) {
					Toast.makeText(SubmitActivity.this, "提交失败,请稍后", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(msg.obj)) {
					// The try keeps an exception thrown by show(), for example when the activity
					// is no longer running, from propagating.
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SubmitActivity.this).setTitle("提示")
								.setMessage("提交成功")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												finish();
											}
										});
						builder.show();

					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					Toast.makeText(SubmitActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	private void postResult(int what, String obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

}
