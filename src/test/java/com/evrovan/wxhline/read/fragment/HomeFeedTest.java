/*
 * Runs the home feed end to end under Robolectric against a news server started for each test,
 * checking what the screen shows against what the server returns. Each test starts the app through
 * launchMain, which runs the splash screen, takes the MainActivity intent it started and builds
 * that activity into the shared main and mainController fields. The view readers page(), news(),
 * tabs() and cell() always look up the current views through main, so they follow whichever start
 * came last. call() turns the app's callback API into a blocking return value, and every test that
 * changes the server's channels puts the earlier selection back in a finally block.
 */
package com.evrovan.wxhline.read.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evrovan.newsserver.NewsServer;
import com.evrovan.widget.SLinearLayout;
import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.MainActivity;
import com.evrovan.wxhline.app.SplashActivity;
import com.evrovan.wxhline.base.db.TestDatabases;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.read.ChannelManager;
import com.evrovan.wxhline.read.activity.ChooseCityActivity;
import com.evrovan.wxhline.read.activity.ReadChannelActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.db.ChannelDao;
import com.evrovan.wxhline.read.db.ReadHistoryTable;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.CityEntity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.evrovan.wxhline.read.entity.TopicCardEntity;
import com.evrovan.wxhline.read.event.ChannelChangedEvent;
import com.evrovan.wxhline.read.widget.ChannelView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import com.evrovan.wxhline.base.widget.floatwindowview.FloatWindowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home feed as a user meets it, from the launcher activity: channel tabs and their news,
// refresh and paging, opening an article, editing the channels, the local channel's city, adding
// a channel from its own list, and a start without network. The server is asked through the
// app's own API what it holds.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {

    /**
     * Started fresh in setUp; the paging test publishes articles through it and withdraws them
     * again by the ids that publish returns.
     */
    private NewsServer server;
    /**
     * Holds every MainActivity controller built in a test, including a second start, so that
     * tearDown can take each one through its lifecycle and not only the last.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    /**
     * The controller of the latest start; openOverMain and backToMain drive its pause, stop,
     * restart and resume around the screens it opens.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Replaced on each launchMain, so after a second start every helper reads the new activity's
     * views.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The database and the channel manager are emptied after the server is up, so each test
        // starts from the server's channels and not from a selection cached by an earlier test.
        server = AppHost.startServer();
        TestDatabases.reset();
        ChannelManager.getInstance().clearAll();
    }

    // The home screens started leave, so none stays registered for the app's events.
    @After
    public void tearDown() {
        // A main that already finished after BACK still goes through pause, stop and destroy here,
        // in the order the mains were started.
        for (ActivityController<MainActivity> controller : mains) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mainShowsTheServersChannelsAsTabsAndTheOpenedChannelsNews() {
        startMain();
        // Only selected channels are compared, in server order, so a tab that is missing, extra or
        // out of place fails.
        assertEquals(names(selected(serverChannels())), tabs());
        // Both sides keep only NewsEntity items, so topic cards and other row types are not part
        // of the comparison.
        assertEquals(serverTitles(currentChannel()), titles(news()));
    }

    @Test
    public void pullToRefreshBringsNewerNewsAndLoadMoreAppendsOlderUntilNone() {
        startMain();
        ChannelEntity first = ChannelManager.getInstance().getSelectedList().get(0);
        showTab(first.getName());
        int shown = news().size();
        // Both articles belong to the first selected channel, which is the tab shown; c stays -1
        // until the third article is published.
        int a = server.publish(first.getChannelId(), "新发布的第一篇", "编辑部");
        int b = server.publish(first.getChannelId(), "新发布的第二篇", "编辑部");
        int c = -1;
        try {
            // Pulled more than 3 s after the page's first refresh.
            long since = System.currentTimeMillis();
            // The wait is on the real wall clock, not on the app's idled clock, so the page's own
            // 3 s limit measured in real time has passed.
            AppHost.waitUntil(() -> System.currentTimeMillis() - since > 3000);
            pull();
            AppHost.waitUntil(() -> !page().getRefreshListView().isRefreshing());
            // The later-published article is expected above the earlier one at the top of the
            // list.
            assertEquals(Arrays.asList("新发布的第二篇", "新发布的第一篇"), titles(news()).subList(0, 2));
            assertEquals(shown + 2, news().size());
            // The banner's text is the refresh-success string formatted with the count of new
            // articles, 2 here.
            assertEquals(main.getString(R.string.read_list_refresh_succ, 2), banner());
            // Another pull within 3 s is turned away.
            pull();
            AppHost.idleFor(100);
            assertEquals(main.getString(R.string.read_list_refresh_too_often), banner());
            assertFalse(page().getRefreshListView().isRefreshing());

            // The floating refresh button refreshes the page too, once 3 s have passed.
            c = server.publish(first.getChannelId(), "新发布的第三篇", "编辑部");
            long later = System.currentTimeMillis();
            AppHost.waitUntil(() -> System.currentTimeMillis() - later > 3000);
            // The floating button is not in the activity's view tree, so it is found among the
            // window manager's views.
            View floatButton = floatWindow();
            // Coordinates (5, 5) are local to the button because the events go to the view itself,
            // making a tap inside its corner.
            touch(floatButton, MotionEvent.ACTION_DOWN, 5, 5);
            touch(floatButton, MotionEvent.ACTION_UP, 5, 5);
            AppHost.waitUntil(() -> titles(news()).get(0).equals("新发布的第三篇"));
            assertEquals(main.getString(R.string.read_list_refresh_succ, 1), banner());

            String noMore = main.getString(R.string.base_footer_no_more);
            TextView footer = footerText();
            // Each round taps the footer row and waits until the list grows or the footer reads no
            // more; the cap of 10 rounds means a feed that needs more pages fails the check below.
            for (int i = 0; i < 10 && !footer.getText().toString().equals(noMore); i++) {
                int before = news().size();
                ((View) footer.getParent()).performClick();
                AppHost.waitUntil(() -> news().size() > before || footer.getText().toString().equals(noMore));
            }
            assertEquals(noMore, footer.getText().toString());
            List<NewsEntity> all = news();
            assertTrue(all.size() > shown + 2);
            // Stream ids must fall strictly from each row to the next across all pages; for
            // example 30, 29, 25 passes, while a repeated or rising id fails.
            IntStream.range(1, all.size()).forEach(i -> assertTrue(all.get(i).getStreamId() < all.get(i - 1).getStreamId()));
        } finally {
            // Runs even when an assertion fails, so articles published here never stay on the
            // server for the next test.
            server.withdraw(a);
            server.withdraw(b);
            server.withdraw(c);
        }
    }

    // The floating refresh button, in the window it was added to over the feed.
    private View floatWindow() {
        WindowManager windowManager = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window-manager shadow lists the views added to windows; the first
        // FloatWindowView found is returned.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatWindowView) {
                return view;
            }
        }
        throw new AssertionError("no floating refresh button");
    }

    @Test
    public void tappingAnArticleMarksItReadAndOpensItsDetail() {
        startMain();
        // The first NewsEntity on the current page, the same object the adapter holds.
        NewsEntity article = news().get(0);
        rowOf(article).performClick();

        // The read state is checked on that object right after the click, so the click marks it
        // before anything asynchronous runs.
        assertEquals(1, article.getReadState());
        Intent detail = AppHost.nextStarted();
        assertEquals(ReadDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the article as a Serializable extra under the key "NewsEntity";
        // the links are compared, not the objects.
        assertEquals(article.getLink(), ((NewsEntity) detail.getSerializableExtra("NewsEntity")).getLink());
        ChannelEntity channel = currentChannel();
        // The history row is written asynchronously, so the first 50 history items of the channel
        // are polled until the article's link shows up as read.
        AppHost.waitUntil(() -> ReadHistoryTable.loadNews(channel, 0, 50).stream().anyMatch(item ->
                item instanceof NewsEntity && ((NewsEntity) item).getLink().equals(article.getLink()) && item.getReadState() == 1));
    }

    @Test
    public void editedChannelsKeepTheirNewOrderInTheDbOnTheServerAndOnTheNextStart() {
        // The server's selection before editing, uploaded again in the finally block.
        List<ChannelEntity> before = selected(serverChannels());
        startMain();
        try {
            // The first time, a guide shows over the channels; a tap puts it away.
            AppPrefs.getInstance().setChannelManagerPageIntro(true);
            main.findViewById(R.id.btn_read_list_channels).performClick();
            // 800 ms of drawn frames let the channel view's opening animation finish before the
            // guide is looked up.
            frames(800);
            View guide = main.findViewById(R.id.layout_main_channel_intro);
            assertEquals(View.VISIBLE, guide.getVisibility());
            guide.performClick();
            assertEquals(View.GONE, guide.getVisibility());

            // Names of the draggable selected channels in tab order; the drags below need at least
            // four of them.
            List<String> movable = names(ChannelManager.getInstance().getSelectedList().stream()
                    .filter(ChannelEntity::isDraggable).collect(Collectors.toList()));
            // A long press on a cell starts editing; a cell is dragged onto a later one, another onto an
            // earlier one, and one onto a fixed channel, where it stays.
            drag(cell(movable.get(0)), cell(movable.get(1)));
            // Dropping on a cell exchanges the two cells, as the swaps below model; with movable
            // A, B, C, D the first drag gives B, A, C, D and this one gives B, D, C, A.
            drag(cell(movable.get(3)), cell(movable.get(0)));
            // The first selected channel is the fixed target, so no swap for this drag appears in
            // the expected list.
            drag(cell(movable.get(2)), cell(ChannelManager.getInstance().getSelectedList().get(0).getName()));
            frames(300);
            TextView editButton = (TextView) main.findViewById(R.id.tv_read_list_channel_delete_btn);
            // The edit button reads "complete" here, which shows that the long press in the first
            // drag started editing.
            assertEquals(main.getString(R.string.complete), editButton.getText().toString());
            // Closing the third movable cell removes it from the selection; with the example above
            // the cells become B, D, A.
            cell(movable.get(2)).findViewById(R.id.ll_read_channel_item_close).performClick();
            frames(400);
            // Touch events go to the button itself, so (1, 1) is inside its own bounds; the second
            // tap leaves editing.
            touch(editButton, MotionEvent.ACTION_DOWN, 1, 1);
            touch(editButton, MotionEvent.ACTION_UP, 1, 1);
            frames(400);
            ListView more = (ListView) main.findViewById(R.id.lv_read_channel_more);
            // The first entry of the more list is added and is expected at the end of the selected
            // cells.
            String added = ((ChannelEntity) more.getItemAtPosition(0)).getName();
            more.performItemClick(more.getChildAt(0), 0, 0);
            frames(400);

            // Starts from the channel manager's selected list and replays the drags, the deletion
            // and the addition on it; from B, D, A the example ends as B, D, A plus the added
            // name.
            List<String> expected = names(ChannelManager.getInstance().getSelectedList());
            Collections.swap(expected, expected.indexOf(movable.get(0)), expected.indexOf(movable.get(1)));
            Collections.swap(expected, expected.indexOf(movable.get(3)), expected.indexOf(movable.get(0)));
            expected.remove(movable.get(2));
            expected.add(added);
            ListAdapter cells = ((GridView) main.findViewById(R.id.grid_read_channel)).getAdapter();
            assertEquals(expected, IntStream.range(0, cells.getCount())
                    .mapToObj(i -> ((ChannelEntity) cells.getItem(i)).getName()).collect(Collectors.toList()));

            // A second press on the channels button closes the channel view, and the tabs below
            // are read from the rebuilt strip.
            main.findViewById(R.id.btn_read_list_channels).performClick();
            frames(400);
            assertEquals(expected, tabs());
            // The channel just added becomes the one shown.
            assertEquals(added, currentChannel().getName());
            // The database and the server are written asynchronously, so both are polled until
            // their selected names match.
            AppHost.waitUntil(() -> names(selected(ChannelDao.queryAllChannels())).equals(expected));
            AppHost.waitUntil(() -> names(selected(serverChannels())).equals(expected));

            // BACK twice leaves the app; the next start shows the same tabs.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            // The first BACK alone must not finish the activity; only after the second is it
            // finishing.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            assertTrue(main.isFinishing());
            // Builds a new MainActivity from a fresh splash, so the tabs come from what was saved,
            // not from the old views.
            startMain();
            assertEquals(expected, tabs());
        } finally {
            uploadChannels(before);
        }
    }

    @Test
    public void choosingACityShowsThatCitysNewsInTheLocalChannel() {
        startMain();
        // The first selected local channel; get() throws when the selection has none.
        ChannelEntity local = ChannelManager.getInstance().getSelectedList().stream()
                .filter(ChannelEntity::isLocalChannel).findFirst().get();
        // The local channel's sub id is taken as the current city, both to pick a different city
        // and to switch back afterwards.
        int cityBefore = local.getSubId();
        showTab(local.getName());
        List<String> newsBefore = titles(news());
        try {
            // The header text itself may have no click listener, so the loop climbs its parents to
            // the first view that has one.
            View header = page().getView().findViewById(R.id.tv_read_list_choose_city_header_text);
            while (!header.hasOnClickListeners()) {
                header = (View) header.getParent();
            }
            header.performClick();
            // The chooser is started for a result, so it is read from the started-for-result
            // queue, not the plain started list.
            IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ChooseCityActivity.class.getName(), request.intent.getComponent().getClassName());
            ActivityController<ChooseCityActivity> chooser = openOverMain(ChooseCityActivity.class, request.intent);
            ListView cities = (ListView) chooser.get().findViewById(R.id.lv_choose_city);
            // More than one row is needed so a city other than the current one can be picked.
            AppHost.waitUntil(() -> idled() && cities.getChildCount() > 1);
            // Picks row 0 unless that row is the current city, then row 1; for rows [current, X]
            // the pick is X.
            int pick = ((CityEntity) cities.getItemAtPosition(0)).getSubId() == cityBefore ? 1 : 0;
            CityEntity city = (CityEntity) cities.getItemAtPosition(pick);
            cities.performItemClick(cities.getChildAt(pick), pick, pick);
            // Delivers the chooser's result code and intent to main as the system would on return.
            backToMain(chooser, request.intent);

            // The tab name changes to the city's name, and the page must then finish loading news.
            AppHost.waitUntil(() -> idled() && tabs().contains(city.getName())
                    && !page().getRefreshListView().isRefreshing() && !news().isEmpty());
            assertEquals(city.getSubId(), currentChannel().getSubId());
            assertEquals(serverTitles(currentChannel()), titles(news()));
            assertNotEquals(newsBefore, titles(news()));
        } finally {
            // Switches the server back to the earlier city through the API directly, without the
            // UI.
            HomeFeedTest.<Void>call(cb -> ApiFactory.getApi().switchCity(app(), cityBefore, cb));
        }
    }

    @Test
    public void addingAChannelFromItsOwnListMakesItATab() {
        List<ChannelEntity> before = selected(serverChannels());
        ChannelEntity first = before.get(0);
        // The first topic card in the first channel's server news; get() throws if there is none.
        TopicCardEntity card = (TopicCardEntity) serverNews(first).stream()
                .filter(item -> item instanceof TopicCardEntity).findFirst().get();
        // The card's scheme URL is read as the id of the channel it opens; a non-numeric value
        // throws here.
        int cardChannel = Integer.parseInt(card.getTopic().getSchemeUrl());
        // The card's channel is left out of the server's selection so that adding it can be seen
        // as a new tab.
        uploadChannels(before.stream().filter(c -> c.getChannelId() != cardChannel).collect(Collectors.toList()));
        try {
            startMain();
            showTab(first.getName());
            // The topic card's "more" opens its channel's own list, for a result.
            rowOf(card).findViewById(R.id.moreview_read).performClick();
            IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ReadChannelActivity.class.getName(), request.intent.getComponent().getClassName());
            ActivityController<ReadChannelActivity> channel = openOverMain(ReadChannelActivity.class, request.intent);
            View banner = channel.get().findViewById(R.id.rl_chancel_read_sub_panel);
            // The subscribe panel appears only after the channel screen has loaded.
            AppHost.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
            channel.get().findViewById(R.id.btn_chancel_read_sub).performClick();
            // The success toast confirms the add before the screen is left.
            AppHost.waitUntil(() -> main.getString(R.string.channel_read_list_add_success).equals(ShadowToast.getTextOfLatestToast()));
            channel.get().onBackPressed();
            backToMain(channel, request.intent);

            // The channel's name comes from the entity extra of the request intent.
            String name = ((ChannelEntity) request.intent.getSerializableExtra(ReadChannelActivity.INTENT_KEY_CHANNEL_ENTITY)).getName();
            // The tab list is the failure message, showing what was there instead.
            assertTrue(tabs().toString(), tabs().contains(name));
            assertTrue(names(selected(serverChannels())).contains(name));
        } finally {
            uploadChannels(before);
        }
    }

    @Test
    public void withTheNetworkOffTheErrorViewShowsAndItsRetryLoadsOnceTheNetworkIsBack() {
        // The network info in place is saved so it can be put back for the retry.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        // launchMain and not startMain, since no news can arrive without a network.
        launchMain();
        View error = main.findViewById(R.id.failedview_base_loading);
        AppHost.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // No channels loaded means no tabs were built.
        assertTrue(tabs().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the error view makes the app try again, now with the network back.
        error.performClick();
        waitForNews();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(names(selected(serverChannels())), tabs());
    }

    @Test
    public void tappingTheTitleAfterThePagesWereRebuiltRefreshesThePageShown() {
        startMain();
        // The middle view of the read list's title bar is what the user taps.
        View title = ((TitleBar<?, ?, ?>) main.getReadListFragment().getView().findViewById(R.id.titlebar)).getViewMiddle();
        // A first tap whose refresh is allowed to finish.
        title.performClick();
        AppHost.waitUntil(() -> idled() && !page().getRefreshListView().isRefreshing());
        // Posting ChannelChangedEvent on the default bus and waiting for news again makes the
        // title tap below act on the pages built after it.
        EventBus.getDefault().post(new ChannelChangedEvent());
        waitForNews();
        title.performClick();
        // page() is looked up again after the event, so the check is on the page shown now;
        // refreshing must start at once from the tap.
        assertTrue(page().getRefreshListView().isRefreshing());
    }

    @Test
    public void deletingTheShownChannelWhileItIsFirstShowsTheNextAndSavesTheTabs() {
        List<ChannelEntity> before = selected(serverChannels());
        // Copy of the selection with the first draggable, non-local channel moved to the front and
        // uploaded that way.
        List<ChannelEntity> order = new ArrayList<>(before);
        ChannelEntity shown = order.stream().filter(c -> c.isDraggable() && !c.isLocalChannel()).findFirst().get();
        order.remove(shown);
        order.add(0, shown);
        uploadChannels(order);
        try {
            startMain();
            showTab(shown.getName());
            main.findViewById(R.id.btn_read_list_channels).performClick();
            frames(400);
            // Enters editing with a tap on the edit button, with no long press.
            editButtonTap();
            cell(shown.getName()).findViewById(R.id.ll_read_channel_item_close).performClick();
            frames(400);
            main.findViewById(R.id.btn_read_list_channels).performClick();
            frames(400);
            // The deleted channel drops out and the others keep their order.
            assertEquals(names(order.subList(1, order.size())), tabs());
            // The channel after the deleted one becomes current.
            assertEquals(order.get(1).getName(), currentChannel().getName());
        } finally {
            uploadChannels(before);
        }
    }

    @Test
    public void aChannelDeletedInTheChannelViewGivenNoCurrentChannelMovesToTheMoreList() {
        startMain();
        // The stub is inflated directly, giving a channel view that was never opened through the
        // channels button.
        ChannelView view = (ChannelView) ((ViewStub) main.findViewById(R.id.viewstub_read_list_channelview))
                .inflate().findViewById(R.id.widget_main_channel_view);
        view.setChannelTopBar((SLinearLayout) main.findViewById(R.id.ll_read_list_bar_left));
        ChannelManager channels = ChannelManager.getInstance();
        String name = channels.getSelectedList().stream().filter(c -> c.isDraggable() && !c.isLocalChannel())
                .findFirst().get().getName();
        // Passes null as the third argument, so the view runs with no channel given there.
        view.setData(channels.getSelectedList(), channels.getUnselectedList(), null);
        frames(100);
        // The first tap enters editing and the second, after the delete, leaves it, which fills
        // the more list.
        editButtonTap();
        cell(name).findViewById(R.id.ll_read_channel_item_close).performClick();
        frames(400);
        editButtonTap();
        ListView more = (ListView) main.findViewById(R.id.lv_read_channel_more);
        assertTrue(IntStream.range(0, more.getCount()).anyMatch(i -> ((ChannelEntity) more.getItemAtPosition(i)).getName().equals(name)));
    }

    @Test
    public void scrollingTheNewsMovesTheHeaderUntilItsPageIsRemoved() {
        startMain();
        View header = main.findViewById(R.id.ll_read_list_title_root);
        ReadNewsFragment shown = page();
        ListView list = shown.getRefreshListView().getRefreshableView();
        // Four scrolls of 60 px, 240 px in all.
        for (int i = 0; i < 4; i++) {
            list.scrollListBy(60);
        }
        // A negative top margin means the scroll pushed the header up.
        int hidden = ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin;
        assertTrue(hidden < 0);
        // commitNow removes the page at once while the list view kept above stays usable.
        main.getReadListFragment().getChildFragmentManager().beginTransaction().remove(shown).commitNow();
        for (int i = 0; i < 4; i++) {
            // Scrolling back 240 px after the removal must leave the margin where it was.
            list.scrollListBy(-60);
        }
        assertEquals(hidden, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
    }

    // ---- the app as a user drives it ----

    // The channel view's edit / done button, tapped.
    private void editButtonTap() {
        // Taps through the view's own touch handling at (1, 1) in the button's coordinates.
        View editButton = main.findViewById(R.id.tv_read_list_channel_delete_btn);
        touch(editButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(editButton, MotionEvent.ACTION_UP, 1, 1);
    }

    private void launchMain() {
        // A phone's screen is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Turns off the introduce page so the splash goes straight to the main screen.
        AppPrefs.getInstance().setBoolean("flag_need_show_introduce_page", false);
        // setup takes the splash through create, start and resume.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // A cached start-page image (drawn for real) holds the start for 3 s.
        AppHost.idleFor(3000);
        // The splash's next started intent must be for MainActivity; its extras are passed on
        // unchanged below.
        Intent intent = AppHost.nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the splash's intent and recorded for tearDown before the activity is used.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(mainController);
        main = mainController.get();
    }

    private void startMain() {
        launchMain();
        // The news wait is kept out of launchMain so the offline test can start without news.
        waitForNews();
    }

    // The page's news in, with the app's clock running along (it builds its pages after a delay).
    private void waitForNews() {
        // idled() comes first so every poll advances the app's clock; page() is null until the
        // pages are built, and the later terms rely on it not being null.
        AppHost.waitUntil(() -> idled() && page() != null && !page().getRefreshListView().isRefreshing() && !news().isEmpty());
    }

    private static boolean idled() {
        // Always returns true; it exists for the 20 ms of app time it runs inside a waitUntil
        // condition.
        AppHost.idleFor(20);
        return true;
    }

    private void showTab(String name) {
        // The horizontal scroll bar's single child holds one TextView per tab in the same order as
        // tabs(); the name must be a current tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.widget_read_list_channel_horizontalscrollbar)).getChildAt(0);
        tabs.getChildAt(tabs().indexOf(name)).performClick();
        // Waits for the current channel to change before waiting for its news, so the old page's
        // news are not taken.
        AppHost.waitUntil(() -> currentChannel().getName().equals(name));
        waitForNews();
    }

    // Main goes behind the screen it started, as the system does.
    private <T extends Activity> ActivityController<T> openOverMain(Class<T> screen, Intent intent) {
        // The system pauses the caller, brings the new screen up to resumed, and only then stops
        // the caller; this mirrors that order.
        mainController.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mainController.stop();
        return controller;
    }

    private void backToMain(ActivityController<? extends Activity> screen, Intent request) {
        // The screen must already be finishing, from its own back press or choice, before main is
        // brought back.
        assertTrue(screen.get().isFinishing());
        screen.pause();
        // Main is restarted before the result is delivered and resumed after it, as when a screen
        // started for a result returns.
        mainController.restart();
        shadowOf(main).receiveResult(request, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        mainController.resume();
        screen.stop().destroy();
        // 500 ms of app time lets main act on the result before the test checks it.
        AppHost.idleFor(500);
    }

    private void pull() {
        // Coordinates come from the list's place in the window, since the events go to the
        // activity.
        View list = page().getRefreshListView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts a third of the way down the list; a list at window position (0, 200) sized 360 by
        // 900 gives (180, 500).
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() / 3f;
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 80 px carry the finger 800 px down before the release.
        for (int i = 1; i <= 10; i++) {
            touch(main, MotionEvent.ACTION_MOVE, x, y + i * 80);
        }
        touch(main, MotionEvent.ACTION_UP, x, y + 800);
        AppHost.idleFor(100);
    }

    // A long press on one view, then a move onto the other and a release there.
    private void drag(View from, View to) {
        // Both views' window positions are taken before any event, since the drag can move the
        // cells.
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x0 = a[0] + from.getWidth() / 2f;
        float y0 = a[1] + from.getHeight() / 2f;
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        touch(main, MotionEvent.ACTION_DOWN, x0, y0);
        // 800 ms held still before moving, so the press counts as a long press.
        AppHost.idleFor(800);
        // Five equal steps; for dx 200 the moves land at 40, 80, 120, 160 and 200 px from the
        // start.
        for (int i = 1; i <= 5; i++) {
            touch(main, MotionEvent.ACTION_MOVE, x0 + dx * i / 5, y0 + dy * i / 5);
        }
        touch(main, MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
        AppHost.idleFor(100);
    }

    private static void touch(Object target, int action, float x, float y) {
        // Down time and event time are both the current uptime, with meta state 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // An activity gets window coordinates; a view gets coordinates local to itself.
        if (target instanceof Activity) {
            ((Activity) target).dispatchTouchEvent(event);
        } else {
            ((View) target).dispatchTouchEvent(event);
        }
    }

    // The screen drawn frame by frame for a while, as a device does while something moves.
    private void frames(int millis) {
        // A 1 by 1 bitmap is enough; the drawing is for the views' draw passes, not for pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // One draw per 16 ms of app time; frames(400) draws 25 times.
        for (int t = 0; t < millis; t += 16) {
            AppHost.idleFor(16);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    // ---- what the screen shows ----

    private ChannelEntity currentChannel() {
        // The current channel of the read list fragment in main.
        return main.getReadListFragment().getCurrentChannelEntity();
    }

    private ReadNewsFragment page() {
        // Returns the page whose channel is the same as the current one, or null while no such
        // page exists.
        for (Fragment f : main.getReadListFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ReadNewsFragment && ((ReadNewsFragment) f).getChannelEntity().isSameChannel(currentChannel())) {
                return (ReadNewsFragment) f;
            }
        }
        return null;
    }

    private List<NewsEntity> news() {
        // Reads the adapter and not the children, so rows scrolled out of view are included.
        ListAdapter adapter = page().getRefreshListView().getRefreshableView().getAdapter();
        return IntStream.range(0, adapter.getCount()).mapToObj(adapter::getItem)
                .filter(item -> item instanceof NewsEntity).map(item -> (NewsEntity) item).collect(Collectors.toList());
    }

    // The list row showing the item, scrolled into view.
    private View rowOf(NewsItem item) {
        ListView list = page().getRefreshListView().getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object at = list.getItemAtPosition(i);
            // Matched by class and stream id, so a topic card and an article with the same id are
            // kept apart.
            if (at != null && at.getClass() == item.getClass() && ((NewsItem) at).getStreamId() == item.getStreamId()) {
                list.setSelection(i);
                AppHost.idleFor(100);
                // After setSelection the row's child index is its position minus the first visible
                // position.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("not in the list: " + item);
    }

    private TextView footerText() {
        ListView list = page().getRefreshListView().getRefreshableView();
        // Scrolling to the last position brings the footer row into view as the last child.
        list.setSelection(list.getCount() - 1);
        AppHost.idleFor(100);
        // The footer's text is the second child of that row.
        return (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(1);
    }

    private String banner() {
        TextView banner = (TextView) main.findViewById(R.id.tv_read_list_refersh_result);
        // Returns null while the banner is hidden, so a stale text from an earlier refresh does
        // not count.
        return banner.getVisibility() == View.VISIBLE ? banner.getText().toString() : null;
    }

    private List<String> tabs() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.widget_read_list_channel_horizontalscrollbar)).getChildAt(0);
        // Tab labels in the order they appear.
        return IntStream.range(0, tabs.getChildCount())
                .mapToObj(i -> ((TextView) tabs.getChildAt(i)).getText().toString()).collect(Collectors.toList());
    }

    private View cell(String name) {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.grid_read_channel);
        // Only cells laid out in the grid are searched; get() throws when none shows the name.
        return IntStream.range(0, grid.getChildCount()).mapToObj(grid::getChildAt).filter(cell ->
                ((TextView) cell.findViewById(R.id.tv_read_channel_item_more)).getText().toString().equals(name)).findFirst().get();
    }

    private static List<String> titles(List<NewsEntity> news) {
        return news.stream().map(NewsEntity::getTitle).collect(Collectors.toList());
    }

    private static List<String> names(List<ChannelEntity> channels) {
        return channels.stream().map(ChannelEntity::getName).collect(Collectors.toList());
    }

    private static List<ChannelEntity> selected(List<ChannelEntity> channels) {
        // Keeps the given order, so lists from the server and from the database can be compared by
        // position.
        return channels.stream().filter(ChannelEntity::isSelected).collect(Collectors.toList());
    }

    // ---- the server, asked through the app's own API ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<ChannelEntity> serverChannels() {
        // The server's full channel list, selected and not, as the app itself fetches it.
        return HomeFeedTest.<com.evrovan.wxhline.read.entity.Channel>call(cb ->
                ApiFactory.getApi().fetchChannels(app(), true, cb)).getChannels();
    }

    private static List<NewsItem> serverNews(ChannelEntity channel) {
        // Fetches a channel's page with fixed arguments; the items include topic cards as well as
        // articles.
        return HomeFeedTest.<com.evrovan.wxhline.read.entity.Chapter>call(cb ->
                ApiFactory.getApi().fetchChapter(app(), 1, "", channel, false, 0, 0, cb)).getNewsList();
    }

    private static List<String> serverTitles(ChannelEntity channel) {
        return titles(serverNews(channel).stream().filter(item -> item instanceof NewsEntity)
                .map(item -> (NewsEntity) item).collect(Collectors.toList()));
    }

    private static void uploadChannels(List<ChannelEntity> channels) {
        // Replaces the server's selection with the given channels in the given order.
        HomeFeedTest.<Void>call(cb -> ApiFactory.getApi().uploadChannels(app(), channels, cb));
    }

    private static <T> T call(Consumer<HttpCallback<T>> request) {
        // One-element holders, because the anonymous callback can only change state through
        // captured objects.
        List<T> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        request.accept(new HttpCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result.add(t);
                done[0] = true;
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                // A failure ends the wait without adding a value, so the assertion below fails
                // with "request failed".
                done[0] = true;
            }
        });
        // Polls until either callback has run.
        AppHost.waitUntil(() -> done[0]);
        // A success with a null value still adds one entry, so a Void call returns null here
        // instead of failing.
        assertFalse("request failed", result.isEmpty());
        return result.get(0);
    }
}
