/*
 * Deposit prompt with buttons to deposit, buy crypto, close, and a bonus banner that opens a help
 * page. After views are bound it fetches the deposit limit once; if the limit is available it
 * shows the bonus text, taken either from bonusMessage or from the "LIMITED_BONUS" content entry
 * whose position is "depositPage". Highlight tags in that text are turned into colored spans
 * before it is rendered as HTML. When coinName is blank, the deposit and buy buttons open the
 * general screens; otherwise they open them for that coin.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.home.HomeDepositLimit;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import androidx.core.text.HtmlCompat;
import app.util.StringUtils;

import core.BackgroundRes;

import dialog.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositDialog extends BaseDialog {
  public Context context;
  public TextView availableText;
  public TextView minimumText;
  public TextView closeButton;
  public LinearLayout bonusContainer;
  public TextView bonusText;
  public LinearLayout buyCryptoContainer;
  public LinearLayout depositContainer;
  /**
   * Starts empty, so loadBonus fetches it from the server; once set, later calls render it without
   * another request.
   */
  public String bonusMessage = "";
  /**
   * Left empty by the theme constructor, which makes the deposit and buy buttons open the
   * coin-agnostic screens.
   */
  public String coinName = "";
  public HomeDepositLimit depositLimit;

  public DepositDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
  }

  public DepositDialog(Context context, String coinName) {
    super(context, 2);
    this.context = context;
    this.coinName = coinName;
  }

  private void loadBonus() {
    if (!StringUtils.isBlank(this.bonusMessage)) {
      // Turns each <mark>…</mark> pair into a green span so the highlighted words render in color
      // after HTML parsing.
      String htmlContent = this.bonusMessage.replace("<mark>", "<span style='color:#03A66D;'>").replace("</mark>", "</span>");
      this.bonusText.setText(HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_LEGACY));
      this.bonusContainer.setVisibility(View.VISIBLE);
    } else {
      MessageManager.getInstance().fetchContent("LIMITED_BONUS", new RequestCallback<String>() {
        @Override
        public void onSuccess(String data) {
          JSONArray array;
          try {
            JSONObject jsonObject = new JSONObject(data);
            // Expects an object with a "rows" array; an empty or missing array leaves bonusMessage
            // blank and the banner hidden below.
            array = jsonObject.optJSONArray("rows");
            if (array != null && array.length() > 0) {
              for(int i = 0; i < array.length(); ++i) {
                JSONObject row = array.optJSONObject(i);
                // Takes the first row whose position is "depositPage" and stops there; later
                // matching rows are ignored.
                if (row.optString("position").equals("depositPage")) {
                  DepositDialog.this.bonusMessage = row.optString("content");
                  break;
                }
              }

              if (!StringUtils.isBlank(DepositDialog.this.bonusMessage)) {
                String htmlString = DepositDialog.this.bonusMessage.replace("<mark>", "<span style='color:#03A66D;'>").replace("</mark>", "</span>");
                DepositDialog.this.bonusText.setText(HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY));
              }
            }
          } catch (JSONException e) {
            // Malformed JSON is treated the same as no bonus, so the banner is hidden.
            DepositDialog.this.bonusMessage = "";
          }

          // Decides the banner's visibility only after parsing, covering found, not found and
          // parse failure.
          if (StringUtils.isBlank(DepositDialog.this.bonusMessage)) {
            DepositDialog.this.bonusContainer.setVisibility(View.GONE);
          } else {
            DepositDialog.this.bonusContainer.setVisibility(View.VISIBLE);
          }

        }

        // A failed request leaves the banner in whatever visibility the layout set.
        @Override
        public void onError(DravadexException error) {
        }
      });
    }
  }

  private void onCloseClicked(View view) {
    this.dismiss();
  }

  private void onHelpClicked(View view) {
    WebViewActivity.startWithToken(this.context, this.context.getString(StringRes.bonus_title), DomainConfig.getBonusUrl(), false, true);
    this.dismiss();
  }

  private void onDepositClicked(View view) {
    // Blank coin: opens coin search with mode 2, the same value passed to this class's super
    // constructor; otherwise opens deposit directly for coinName.
    if (StringUtils.isBlank(this.coinName)) {
      SearchCoinActivity.start(this.getContext(), 2);
    } else {
      DepositActivity.launch(this.context, this.coinName, true);
    }

    this.dismiss();
  }

  private void onBuyCryptoClicked(View view) {
    if (StringUtils.isBlank(this.coinName)) {
      BuyCryptoActivity.start(this.getContext());
    } else {
      BuyCryptoActivity.startWithCurrency(this.getContext(), this.coinName);
    }

    this.dismiss();
  }

  @Override
  public int getLayoutId() {
    return LayoutRes.dialog_deposit;
  }

  @Override
  public void bindView(View view) {
    Window window = this.getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(BackgroundRes.window_background);
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    this.bonusContainer = view.findViewById(ResourceIds.layout_bonus);
    this.buyCryptoContainer = view.findViewById(ResourceIds.layout_buy_crypto);
    this.depositContainer = view.findViewById(ResourceIds.layout_deposit);
    this.availableText = view.findViewById(ResourceIds.tv_available);
    this.minimumText = view.findViewById(ResourceIds.tv_minimum);
    this.closeButton = view.findViewById(ResourceIds.tv_close);
    this.bonusText = view.findViewById(ResourceIds.tv_bonus);
    this.closeButton.setOnClickListener(this::onCloseClicked);
    this.bonusContainer.setOnClickListener(this::onHelpClicked);
    this.depositContainer.setOnClickListener(this::onDepositClicked);
    this.buyCryptoContainer.setOnClickListener(this::onBuyCryptoClicked);
    // Runs last, after every view field is assigned, because applyLimit and loadBonus write to
    // bonusContainer and bonusText.
    this.fetchDepositLimit();
  }

  public final void fetchDepositLimit() {
    // Fetches only while no limit is cached; once set, later calls reuse it without another
    // request.
    if (this.depositLimit == null) {
      WalletRequestManager.getInstance().getDepositLimit(new RequestCallback<HomeDepositLimit>() {
        @Override
        public void onSuccess(HomeDepositLimit data) {
          DepositDialog.this.depositLimit = data;
          DepositDialog.this.applyLimit();
        }

        // On error nothing is applied, so the bonus banner keeps its layout visibility.
        @Override
        public void onError(DravadexException error) {
        }
      });
    } else {
      this.applyLimit();
    }

  }

  /**
   * Needs depositLimit to be non-null; fetchDepositLimit calls it only after the value is set.
   */
  public final void applyLimit() {
    if (this.depositLimit.available) {
      this.loadBonus();
    } else {
      this.bonusContainer.setVisibility(View.GONE);
    }

  }
}
