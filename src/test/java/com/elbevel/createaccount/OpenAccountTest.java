/*
 * Robolectric tests of the account-opening flow: choosing one member company from a paged grid, a
 * questionnaire that accepts only allowed answers, the risk disclosure and agreement screens that
 * need their boxes ticked, and the choice between personal and company data. Expected contents are
 * read from stubs/data/backend.json, and one test restarts the backend from a copy with no
 * companies. Several screens start loading only after a connectivity change, so
 * connectivityChanged is sent before waiting for rows or text.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.elbevel.createaccount.ui.ActivityCategory;
import com.elbevel.createaccount.ui.ActivityRiskdisClosure;
import com.elbevel.createaccount.ui.ActivitySelectCompany;
import com.elbevel.createaccount.ui.DealActivity;
import com.elbevel.createaccount.ui.InputComMesActivity;
import com.elbevel.createaccount.ui.InputPerMesActivity;
import com.elbevel.createaccount.ui.QuestionActivity;
import com.elbevel.createaccount.ui.RiskContentActivity;
import com.elbevel.createaccount.ui.SaleAgreementActivity;
import com.elbevel.createaccount.ui.TradingRulesActivity;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.view.AutoLoadGridView;

public class OpenAccountTest extends AppTest {

	@Test
	public void choosesOneMemberCompanyPageByPage() throws Exception {
		ActivitySelectCompany screen = launch(ActivitySelectCompany.class);
		final AutoLoadGridView grid = (AutoLoadGridView) screen.findViewById(R.id.id_gridview);
		// The grid fills only after a connectivity change; the first page holds 6 companies.
		connectivityChanged();
		waitForItems(grid, 6);
		final ImageView logo = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_logo);
		waitFor("a logo", new Callable<Boolean>() {
			public Boolean call() {
				// Picasso hands decoded images to the screen in batches 200 ms apart
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return logo.getDrawable() != null;
			}
		});
		// Scrolling to the end loads the next page, growing the grid from 6 to 9; the second
		// scroll must not grow it further, as the count of 9 checked at the end shows.
		scrollToEnd(grid);
		waitForItems(grid, 9);
		scrollToEnd(grid);
		// a second list open at once keeps its own listener; the network change loads no page twice
		ActivitySelectCompany other = launch(ActivitySelectCompany.class);
		connectivityChanged();
		waitForItems((AutoLoadGridView) other.findViewById(R.id.id_gridview), 6);
		// Next with nothing chosen is refused with a toast.
		click(screen, R.id.rl_click_next);
		assertEquals("请选择一个会员单位", toast());
		JSONArray companies = data().getJSONArray("companies");
		item(grid, 0).performClick();
		// The choice is single: clicking item 7 after item 0 replaces it, leaving one entry in
		// PublicData.maps, and both companyData and userData hold joinMemId 8 and item 7's
		// shortName.
		item(grid, 7).performClick();
		assertEquals(1, PublicData.maps.size());
		for (String file : new String[] { "companyData", "userData" }) {
			SharedPreferences prefs = screen.getSharedPreferences(file, Activity.MODE_PRIVATE);
			assertEquals("8", prefs.getString("joinMemId", null));
			assertEquals(companies.getJSONObject(7).getString("shortName"), prefs.getString("joinMemName", null));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only visible rows, so position 7 is offset by the first visible
		// position; that row is highlighted while a fresh view of item 0 is white.
		View shown = grid.getChildAt(7 - grid.getFirstVisiblePosition()).findViewById(R.id.id_layout);
		assertEquals(screen.getResources().getColor(R.color.item_selected), background(shown));
		assertEquals(Color.WHITE, background(item(grid, 0)));
		// Clicking the chosen item again clears the choice, so next is refused once more.
		item(grid, 7).performClick();
		assertEquals(Color.WHITE, background(item(grid, 7)));
		click(screen, R.id.rl_click_next);
		assertEquals("请选择一个会员单位", toast());
		// Choosing it again lets next open the questionnaire, which loads 3 questions.
		item(grid, 7).performClick();
		click(screen, R.id.rl_click_next);
		QuestionActivity next = follow(screen, QuestionActivity.class);
		waitForItems((ListView) next.findViewById(R.id.id_listview), 3);
		assertEquals(9, grid.getCount());
		// Opening the next screen must not have shown the toast that an empty company list gives.
		assertNotEquals("没有更多会员单位", toast());
	}

	@Test
	public void questionnaireNeedsEveryQuestionAnsweredRight() throws Exception {
		QuestionActivity screen = launch(QuestionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.id_listview);
		waitForItems(list, 3);
		// a second questionnaire open at once does not take this one's answers
		waitForItems((ListView) launch(QuestionActivity.class).findViewById(R.id.id_listview), 3);
		JSONArray questions = data().getJSONArray("questions");
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			// Each row is built from the adapter with no recycled view, so the test holds three
			// separate rows it can click.
			rows[i] = list.getAdapter().getView(i, null, list);
			JSONObject q = questions.getJSONObject(i);
			// A row shows questionid, the enumeration comma and askTitle, and rb3 shows the third
			// option's title.
			assertEquals(q.getString("questionid") + "、" + q.getString("askTitle"), text(rows[i], R.id.tv_question));
			assertEquals(q.getJSONArray("option").getJSONObject(2).getString("optionTitle"), text(rows[i], R.id.rb3));
		}
		click(screen, R.id.btn_next);
		assertEquals("请先完成所有选择", toast());
		RadioButton wrong = (RadioButton) rows[0].findViewById(R.id.rb2);
		// rb2 of the first question is not an allowed answer: the button stays unchecked and a
		// warning toast shows.
		wrong.performClick();
		assertFalse(wrong.isChecked());
		assertEquals("抱歉！按照您提供的信息，请重新审视您的投资行为", toast());
		// Clicking rb1 twice leaves it chosen; with the third question unanswered, next is still
		// refused.
		rows[0].findViewById(R.id.rb1).performClick();
		rows[0].findViewById(R.id.rb1).performClick();
		rows[1].findViewById(R.id.rb1).performClick();
		click(screen, R.id.btn_next);
		assertEquals("请先完成所有选择", toast());
		rows[2].findViewById(R.id.rb1).performClick();
		assertTrue(((RadioButton) rows[2].findViewById(R.id.rb1)).isChecked());
		click(screen, R.id.btn_next);
		// Only with every question answered by an allowed option does next open the risk
		// disclosure.
		follow(screen, ActivityRiskdisClosure.class);
	}

	@Test
	public void riskDisclosureShowsTheTextAndNeedsAgreement() throws Exception {
		ActivityRiskdisClosure screen = launch(ActivityRiskdisClosure.class);
		click(screen, R.id.rl_click_detail);
		RiskContentActivity content = follow(screen, RiskContentActivity.class);
		// Two connectivity changes arrive before any reply; once the text under details key 0
		// shows, no progress dialog may stay open.
		twoNetworkChanges();
		waitForText(content, R.id.tv_showrisk1, "0");
		waitForDialogsClosed();
		CheckBox agree = (CheckBox) screen.findViewById(R.id.rd_cb_agree);
		click(screen, R.id.rl_rc_next);
		assertEquals("请先勾选同意《风险揭示书》", toast());
		// Tapping the ll_check row ticks the box and clicking the box itself unticks it; next
		// works only while it is ticked.
		click(screen, R.id.ll_check);
		assertTrue(agree.isChecked());
		agree.performClick();
		click(screen, R.id.rl_rc_next);
		assertEquals("请先勾选同意《风险揭示书》", toast());
		assertNull(shadowOf(screen).peekNextStartedActivity());
		agree.performClick();
		click(screen, R.id.rl_rc_next);
		follow(screen, DealActivity.class);
	}

	@Test
	public void agreementsShowTheirTextsAndNeedTheCustomerAgreement() throws Exception {
		DealActivity screen = launch(DealActivity.class);
		click(screen, R.id.rl_showagreement);
		SaleAgreementActivity sale = follow(screen, SaleAgreementActivity.class);
		twoNetworkChanges();
		waitForText(sale, R.id.sg_tv_content1, "1");
		click(screen, R.id.rl_show_rules);
		TradingRulesActivity rules = follow(screen, TradingRulesActivity.class);
		twoNetworkChanges();
		waitForText(rules, R.id.td_tv_title, "2");
		waitForDialogsClosed();
		// Ticking the rules box alone is not enough; next also needs the customer agreement box,
		// ticked through ll_check_agreement.
		click(screen, R.id.ll_check_rules);
		click(screen, R.id.deal_next);
		assertEquals("请先勾选同意客户协议", toast());
		assertNull(shadowOf(screen).peekNextStartedActivity());
		click(screen, R.id.ll_check_agreement);
		assertTrue(((CheckBox) screen.findViewById(R.id.deal_cb_custom)).isChecked());
		click(screen, R.id.deal_next);
		follow(screen, ActivityCategory.class);
	}

	@Test
	public void categoryOpensPersonalOrCompanyData() {
		ActivityCategory screen = launch(ActivityCategory.class);
		click(screen, R.id.rl_creat_personaccount);
		assertEquals(InputPerMesActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		click(screen, R.id.rl_creat_companyaccount);
		assertEquals(InputComMesActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void exchangeWithoutCompaniesShowsThePromptInfor() throws Exception {
		// The stub data is copied with an empty companies array, the backend restarted from that
		// copy, and requests pointed at it.
		JSONObject data = data().put("companies", new JSONArray());
		File file = new File(app().getCacheDir(), "empty.json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = BackendServer.start(file.getPath(), 0);
		server.pointRequestsHere();
		ActivitySelectCompany screen = launch(ActivitySelectCompany.class);
		connectivityChanged();
		waitForToast("没有更多会员单位");
		// With no companies the grid never gets an adapter, and the empty-list toast shows.
		assertNull(((AutoLoadGridView) screen.findViewById(R.id.id_gridview)).getAdapter());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnQuestion() throws Exception {
		// Two questions, the second with only two options, so a row reused for it must hide rb3
		// and drop the first question's answer.
		serverAnswers("[{\"questionid\":\"1\",\"askTitle\":\"a\",\"option\":[{\"able\":\"Y\",\"optionTitle\":\"是\"},"
				+ "{\"able\":\"N\",\"optionTitle\":\"否\"},{\"able\":\"N\",\"optionTitle\":\"不确定\"}]},"
				+ "{\"questionid\":\"2\",\"askTitle\":\"b\",\"option\":[{\"able\":\"Y\",\"optionTitle\":\"是\"},{\"able\":\"N\",\"optionTitle\":\"否\"}]}]");
		ListView list = (ListView) launch(QuestionActivity.class).findViewById(R.id.id_listview);
		waitForItems(list, 2);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.rb1).performClick();
		// Passing the old row as the convertView makes the adapter reuse it for position 1.
		row = list.getAdapter().getView(1, row, list);
		assertFalse(((RadioButton) row.findViewById(R.id.rb1)).isChecked());
		assertEquals(View.GONE, row.findViewById(R.id.rb3).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void brokenRepliesAreReported() throws Exception {
		// Every screen gets an empty JSON object as reply and must show the bad-data toast and
		// close its progress dialog; toasts are reset so each screen's toast is waited for on its
		// own, and each screen is destroyed before the next.
		serverAnswers("{}");
		for (Class kind : new Class[] { ActivitySelectCompany.class, QuestionActivity.class,
				RiskContentActivity.class, SaleAgreementActivity.class, TradingRulesActivity.class }) {
			ShadowToast.reset();
			ActivityController<Activity> screen = Robolectric.buildActivity(kind).setup();
			connectivityChanged();
			waitForToast("服务器返回数据有误");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			screen.pause().stop().destroy();
		}
	}

	/** Two network changes arrive before any answer. */
	@SuppressWarnings("deprecation")
	private static void twoNetworkChanges() {
		// A raw CONNECTIVITY_ACTION broadcast is sent directly, then the helper's change, so two
		// arrive back to back.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		connectivityChanged();
	}

	private static void waitForDialogsClosed() {
		// Passes only when no dialog shown during the test is still showing, so every progress
		// dialog has closed.
		waitFor("progress dialogs closed", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static JSONObject data() throws Exception {
		// The path is relative to the directory the tests run in.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/backend.json")), StandardCharsets.UTF_8));
	}

	private static void click(Activity screen, int id) {
		// performClick returns false when no click listener ran, so the assertion catches a view
		// with nothing attached.
		assertTrue(screen.findViewById(id).performClick());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void waitForItems(final AbsListView list, final int count) {
		waitFor(count + " items", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked too, because some lists get one only once their data
				// arrives.
				return list.getAdapter() != null && list.getCount() == count;
			}
		});
	}

	private static void waitForText(final Activity screen, final int id, String kind) throws Exception {
		// The expected text is the details entry for this key, and it is looked up from the decor
		// view so any view in the window matches.
		final String text = data().getJSONObject("details").getString(kind);
		waitFor("text " + kind, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen.getWindow().getDecorView(), id));
			}
		});
	}

	/** Scrolling stops with the last company visible. */
	private static void scrollToEnd(AutoLoadGridView grid) {
		// setSelection and an idle loop lay the grid out with the last item visible; the idle
		// scroll-state callback is then called directly, since no touch scroll takes place.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(grid.getCount() - 1, grid.getLastVisiblePosition());
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View item(AutoLoadGridView grid, int position) {
		Adapter adapter = grid.getAdapter();
		// A fresh view is built from the adapter, so the selection state can be read even for a
		// row that is off screen.
		return adapter.getView(position, null, grid).findViewById(R.id.id_layout);
	}

	private static int background(View view) {
		// Backgrounds are expected to be ColorDrawables; the color is compared with Color.WHITE or
		// the item_selected resource.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
