/*
 * Drives each booking form of the app through Robolectric against the in-process backend, from a
 * home-tab tile to the SubOrderActivity start. Each test logs in through the backend with loginAs,
 * or deliberately does not, and opens a form with fromHome. It then walks the helper screens
 * (address, flight, passenger, car type, time picker), handing each result back with giveBack. It
 * finally reads the PickUpBean that submit takes from the "pickUp" extra. Several tests add rows
 * to the backend's store or seed first, so the state they assert depends on what that store
 * already holds.
 */
package cn.zenbebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbebex.android.activity.myinfo.ChoicePassengerActivity;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.zuche.BanrizuActivity;
import cn.zenbebex.android.activity.zuche.ChangePassengerActivity;
import cn.zenbebex.android.activity.zuche.FlightNumberActivity;
import cn.zenbebex.android.activity.zuche.HotLine2Activity;
import cn.zenbebex.android.activity.zuche.HotLineActivity;
import cn.zenbebex.android.activity.zuche.JieJiActivity;
import cn.zenbebex.android.activity.zuche.MapActivity;
import cn.zenbebex.android.activity.zuche.OnCallActivity;
import cn.zenbebex.android.activity.zuche.RizuActivity;
import cn.zenbebex.android.activity.zuche.SelectAddressActivity;
import cn.zenbebex.android.activity.zuche.SelectCarActivity;
import cn.zenbebex.android.activity.zuche.SelectCarHotActivity;
import cn.zenbebex.android.activity.zuche.ShiZuActivity;
import cn.zenbebex.android.activity.zuche.SongjiActivity;
import cn.zenbebex.android.activity.zuche.SubOrderActivity;
import cn.zenbebex.android.adapter.SearchaAdapter;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.util.SharePreferenceUtil;

/**
 * The booking forms, reached from the home tab, with their common steps (passenger,
 * address, car type, time, fee rules, quick order, login gates), each ending in SubOrderActivity.
 */
public class BookingJobsTest extends AppTestCase {

    /**
     * The account that every logged-in test signs in as, always with password "123456"; the
     * formsAskForLogin test also expects this number inside the passenger row once the login
     * screen closes.
     */
    private static final String TEL = "13800000001";

    // ---------------------------------------------------------------- airport pick-up

    @Test
    public void airportPickupTakesTheFlightsArrivalAsPickupTime() {
        // Setting the city name and code before the form opens makes it offer that city's
        // airports; the first wait holds until both the default airport and the cheapest car type
        // have arrived from the backend.
        SharePreferenceUtil sp = loginAs(TEL, "123456");
        sp.setCity("北京市区");
        sp.setCityCode("110101");
        JieJiActivity form = fromHome(R.id.home_layout_a1, JieJiActivity.class);
        waitUntil("the town's first airport and the cheapest car",
                () -> text(form, R.id.ys_tv).equals("首都国际机场") && text(form, R.id.xzcx_tv).length() > 0);
        assertEquals("经济型(86元/趟)", text(form, R.id.xzcx_tv));

        // The airport picker's county wheel at index 1 selects the second airport; the order later
        // carries airport id "29", the same id the drop-off test asserts for this airport.
        click(form, R.id.yongshi_layout);
        Dialog airports = waitForDialog("选择机场");
        pickWheel(airports, R.id.county, 1);
        click(airports, R.id.ok_bt);
        assertEquals("大兴国际机场", text(form, R.id.ys_tv));

        // A flight landing at least two hours ahead is chosen so that the pick-up time is not
        // refused as too soon; its arrival, moved to tomorrow if today's time has passed, becomes
        // the form's time.
        String flight = flightLandingLater();
        Intent started = openFor(form, R.id.upaddress_layout, FlightNumberActivity.class);
        FlightNumberActivity flights = launch(started);
        type(flights, R.id.edit, flight);
        ListView list = flights.findViewById(R.id.list_search);
        // Suggestions come back asynchronously, so the list is polled; clicking the first
        // suggestion fetches the flight detail and finishes the screen, which is why the next wait
        // is on isFinishing.
        waitUntil("flight suggestions", () -> list.getAdapter().getCount() > 0);
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith(flight));
        list.performItemClick(null, 0, 0);
        waitUntil("flight detail", flights::isFinishing);
        giveBack(form, started, flights);
        assertEquals(flight, text(form, R.id.scdz_tv));
        assertEquals(nextArrival(flight), text(form, R.id.scsj_tv));

        searchAddress(form, R.id.downaddress_layout, "国贸");
        // Caruseway 1 marks airport pick-up; the start is the airport's name and the pick-up time
        // equals the flight's next arrival formatted as yyyy-MM-dd HH:mm.
        PickUpBean order = submit(form);
        assertEquals(1, order.getCaruseway());
        assertEquals("29", order.getAirporoID());
        assertEquals("大兴国际机场", order.getStartDetail());
        assertEquals(flight, order.getFlightNo());
        assertEquals(nextArrival(flight), order.getDepartureTime());
        assertEquals("国贸\n北京市朝阳区建国门外大街1号", order.getArriveAdress());
        assertEquals("116.46651,39.91572", order.getEndposition());
        assertEquals("19", order.getRentcarID());
        assertEquals("张三", order.getPassangerName());
    }

    // ---------------------------------------------------------------- airport drop-off

    @Test
    public void airportDropOffWithAirportAndHoursPickers() {
        // Logged in but without a city set, the form falls back to the device's city, whose
        // airport is the default shown in the airport row.
        loginAs(TEL, "123456");
        SongjiActivity form = fromHome(R.id.home_layout_a2, SongjiActivity.class);
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
        assertEquals("正定机场", text(form, R.id.scdz_tv));

        click(form, R.id.upaddress_layout);
        Dialog airports = waitForDialog("选择机场");
        // Here the airport picker uses its province wheel, unlike the pick-up form's county wheel.
        pickWheel(airports, R.id.province, 1);
        click(airports, R.id.ok_bt);
        assertEquals("大兴国际机场", text(form, R.id.scdz_tv));

        click(form, R.id.yongshi_layout);
        Dialog hours = ShadowDialog.getLatestDialog();
        // The hours wheel counts from one hour, so index 2 shows "3小时" and the order's useHour
        // becomes "3".
        pickWheel(hours, R.id.hour, 2);
        click(hours, R.id.ok_bt);
        assertEquals("3小时", text(form, R.id.ys_tv));

        Intent started = openFor(form, R.id.downaddress_layout, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        // On this form the address screen refuses to change city; the toast is read right after
        // the click because it is posted synchronously.
        click(address, R.id.right_btn);
        assertEquals("当前用车方式不能切换城市", ShadowToast.getTextOfLatestToast());
        searchAndPick(address, "火车站");
        giveBack(form, started, address);
        assertEquals("石家庄火车站\n石家庄市桥西区中华南大街", text(form, R.id.xcdz_tv));

        // A car picked by hand is shown with a space before the price, while the auto-chosen
        // default has none; the order's money "108" matches the price shown for the picked type.
        pickCar(form, 1, "舒适型 (108元/趟)");
        PickUpBean order = submit(form);
        assertEquals(2, order.getCaruseway());
        assertEquals("29", order.getAirporoID());
        assertEquals("大兴国际机场", order.getArriveAdress());
        assertEquals("110112", order.getTargetCityID());
        assertEquals("3", order.getUseHour());
        assertEquals("石家庄火车站\n石家庄市桥西区中华南大街", order.getStartDetail());
        assertEquals("114.48802,38.01103", order.getMapposition());
        assertEquals("5", order.getRentcarID());
        assertEquals("108", order.getOrderMoney());
    }

    /**
     * Not logged in, a pickup chosen first must survive the detour through the login screen:
     * next_bt opens the login screen instead of SubOrderActivity, and after the login result is
     * handed back the same address is still shown and submitted.
     */
    @Test
    public void airportDropOffKeepsThePickupChosenBeforeLogin() {
        SongjiActivity form = fromHome(R.id.home_layout_a2, SongjiActivity.class);
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
        Intent started = openFor(form, R.id.downaddress_layout, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        type(address, R.id.edit, "火车站");
        ListView list = address.findViewById(R.id.list_search);
        // The search results are told apart from the saved-address list by adapter type,
        // SearchaAdapter.
        waitUntil("places", () -> list.getAdapter() instanceof SearchaAdapter && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        giveBack(form, started, address);
        String station = "石家庄火车站\n石家庄市桥西区中华南大街";
        assertEquals(station, text(form, R.id.xcdz_tv));

        Intent login = openFor(form, R.id.next_bt, LoginAcActivity.class);
        giveBack(form, login, logInOn(login, TEL, "123456"));
        assertEquals(station, text(form, R.id.xcdz_tv));
        assertEquals(station, submit(form).getStartDetail());
    }

    // ---------------------------------------------------------------- hourly rental

    @Test
    public void hourlyRentalWithMapPickerAndFeeRules() {
        loginAs(TEL, "123456");
        ShiZuActivity form = fromHome(R.id.home_layout_b2, ShiZuActivity.class);
        // The default time is checked before any reply arrives, since the form computes it locally
        // from the clock.
        assertDefaultTime(text(form, R.id.scsj_tv));
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
        assertEquals("经济型(54元/次)", text(form, R.id.xzcx_tv));
        // Hourly rental fixes the duration, so tapping the duration row only shows a refusal
        // toast.
        click(form, R.id.yongshi_layout);
        assertEquals("时租用车方式不能更改用车时长", ShadowToast.getTextOfLatestToast());

        Intent started = openFor(form, R.id.upaddress_layout, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        // The map screen is reached from the address screen; once the map confirms, the address
        // screen finishes on its own, so two results are handed back in order: map to address,
        // then address to form.
        Intent mapIntent = openFor(address, R.id.btn_map_select_addr, MapActivity.class);
        MapActivity map = launch(mapIntent);
        // The loaded-address label is looked up through the window's decor view rather than the
        // activity's findViewById.
        TextView found = map.getWindow().getDecorView().findViewById(R.id.loadaddress);
        waitUntil("the address of the phone's position", () -> found.getText().length() > 0);
        click(map, R.id.right_btn);
        giveBack(address, mapIntent, map);
        assertTrue(address.isFinishing());
        giveBack(form, started, address);
        assertEquals("石家庄市长安区中山东路", text(form, R.id.scdz_tv));

        searchAddress(form, R.id.downaddress_layout, "北国");

        Intent rules = openFor(form, R.id.tv_fee_relus, FeeRelusActivity.class);
        FeeRelusActivity fee = launch(rules);
        waitUntil("fee rules", () -> text(fee, R.id.tv_city_fee_relus).contains("石家庄计费规则"));
        assertTrue(text(fee, R.id.tv_city_fee_relus).contains("经济型"));

        PickUpBean order = submit(form);
        assertEquals(3, order.getCaruseway());
        assertEquals("石家庄市长安区中山东路", order.getStartDetail());
        // The position comes from the device location set in deviceSide, written longitude first:
        // latitude 38.0428 and longitude 114.5149 become "114.5149,38.0428".
        assertEquals("114.5149,38.0428", order.getMapposition());
        assertEquals("北国商城\n石家庄市长安区中山东路188号", order.getArriveAdress());
        assertEquals("7", order.getRentcarID());
    }

    // ---------------------------------------------------------------- day rental

    @Test
    public void dayRentalWithContactPassengerOtherCityAndQuickOrder() {
        // Registers the one-row Contacts provider under the contacts authority, so
        // ChoicePassengerActivity reads it instead of an empty phone book.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        loginAs(TEL, "123456");
        RizuActivity form = fromHome(R.id.home_layout_a4, RizuActivity.class);
        assertEquals("8小时", text(form, R.id.ys_tv));
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).equals("经济型(360元/日)"));

        Intent started = openFor(form, R.id.chengcheren_layout, ChangePassengerActivity.class);
        ChangePassengerActivity passenger = launch(started);
        ListView saved = passenger.findViewById(R.id.lv_passenger);
        // The backend holds two saved passengers for this account; the wait also makes sure the
        // screen has loaded before the contact button is used.
        waitUntil("saved passengers", () -> saved.getAdapter().getCount() == 2);
        Intent contactsIntent = openFor(passenger, R.id.btn_choice_contacts, ChoicePassengerActivity.class);
        ChoicePassengerActivity contacts = launch(contactsIntent);
        ListView phoneBook = contacts.findViewById(R.id.lv_passenger);
        waitUntil("the phone's contacts", () -> phoneBook.getAdapter() != null);
        phoneBook.performItemClick(null, 0, 0);
        giveBack(passenger, contactsIntent, contacts);
        // The contact's number is stored as "+86 138-0000-0004"; the assertion expects the country
        // prefix, spaces and dashes removed.
        assertEquals("13800000004", text(passenger, R.id.passengerNumberEdit));
        ((CheckBox) passenger.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox is ticked before confirming; the submitted order later carries SMSReceiver
        // "1".
        click(passenger, R.id.right_btn);
        giveBack(form, started, passenger);
        assertEquals("李四(13800000004)", text(form, R.id.ccr_tv));

        started = openFor(form, R.id.downaddress_layout, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        switchToBeijing(address);
        searchAndPick(address, "天安门");
        giveBack(form, started, address);

        // Picking the farthest offered day also checks that the picker reopens on that same day.
        String day = pickLastDay(form);
        assertEquals(day, text(form, R.id.scsj_tv));

        ((CheckBox) form.findViewById(R.id.quick_cb)).setChecked(true);
        type(form, R.id.quick_name_et, "去北京");
        // With the quick-order box ticked and a name typed, submitting also saves a quick order;
        // its toast and the backend's newest quickorders row are checked after SubOrderActivity
        // starts.
        PickUpBean order = submit(form);
        waitForToast("快捷订车保存成功");
        assertEquals(4, order.getCaruseway());
        assertEquals("8", order.getUseHour());
        assertEquals("李四", order.getPassangerName());
        assertEquals("13800000004", order.getPassangerTel());
        assertEquals("1", order.getSMSReceiver());
        assertEquals(day, order.getDepartureTime());
        assertEquals("天安门广场\n北京市东城区东长安街", order.getArriveAdress());
        // Switching the destination to the other city sets the target city id that the order
        // carries.
        assertEquals("110101", order.getTargetCityID());
        assertEquals("10", order.getRentcarID());
        JsonObject quick = lastQuickOrder();
        assertEquals("去北京", quick.get("name").getAsString());
        assertEquals(4, quick.get("carUseWayID").getAsInt());
        assertEquals("李四", quick.get("passangerName").getAsString());
    }

    /**
     * Shifts the default time zone so that the earliest allowed time falls on minute 57, between
     * two steps of the minute wheel, and checks that the picked time is moved up to the next whole
     * hour rather than kept too early. The zone is always restored in the finally block, or later
     * tests would run in the odd zone.
     */
    @Test
    public void timeSnappedBackToTheLeadTimeIsNotTooEarly() {
        SharePreferenceUtil sp = loginAs(TEL, "123456");
        // The earliest allowed start is now plus the city type's lead time, in milliseconds.
        long earliest = System.currentTimeMillis() + cn.zenbebex.android.util.MUtil.getDelayMinute(sp.getCityType()) * 60000L;
        // Epoch minutes modulo 60 give the minute of the hour in UTC, since the epoch starts on a
        // whole hour.
        int utcMinute = (int) (earliest / 60000 % 60);
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // a zone in which the earliest time falls on minute 57, between two steps of the minute wheel
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((57 - utcMinute + 60) % 60 * 60000, "GMT+00:mm"));
        // Example: if the UTC minute is 10, the offset is (57 - 10 + 60) % 60 = 47 minutes, and 10
        // + 47 puts the earliest time at local minute 57.
        try {
            RizuActivity form = fromHome(R.id.home_layout_a4, RizuActivity.class);
            waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
            pickSavedAddress(form, R.id.downaddress_layout, "河北省博物馆");
            click(form, R.id.uptime_layout);
            Dialog picker = waitForDialog("用车时间");
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(earliest);
            // The calendar reads the hour in the shifted zone; setting the earliest hour with
            // minute index 0 asks for a time before the earliest one.
            pickWheel(picker, R.id.hour, at.get(Calendar.HOUR_OF_DAY));
            pickWheel(picker, R.id.mins, 0);
            // Turning the day wheel away and back makes the picker re-check the chosen time
            // against the earliest one.
            pickWheel(picker, R.id.day, 1);
            pickWheel(picker, R.id.day, 0);
            click(picker, R.id.ok_bt);
            String shown = text(form, R.id.scsj_tv);
            // With 5-minute steps, the first step not before minute 57 is the next hour's :00, so
            // a shown time ending in ":00" proves the time moved forward; the order must carry the
            // same time.
            assertTrue(shown, shown.endsWith(":00"));
            assertEquals(shown, submit(form).getDepartureTime());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    // ---------------------------------------------------------------- half-day rental

    @Test
    public void halfDayRentalStartingInAnotherCity() {
        // Half-day rental fixes the duration at four hours, which the order's useHour repeats.
        loginAs(TEL, "123456");
        BanrizuActivity form = fromHome(R.id.home_layout_b2_shizu, BanrizuActivity.class);
        assertEquals("4小时", text(form, R.id.ys_tv));
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
        assertEquals("经济型(198元/半日)", text(form, R.id.xzcx_tv));

        Intent started = openFor(form, R.id.upaddress_layout, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        // The start moves to the other city, so the order's departure city id follows the switched
        // city, while the destination is the saved address, submitted by its name alone.
        switchToBeijing(address);
        searchAndPick(address, "国贸");
        giveBack(form, started, address);
        pickSavedAddress(form, R.id.downaddress_layout, "石家庄火车站");

        PickUpBean order = submit(form);
        assertEquals(5, order.getCaruseway());
        assertEquals("4", order.getUseHour());
        assertEquals("国贸\n北京市朝阳区建国门外大街1号", order.getStartDetail());
        assertEquals("110101", order.getDepartureCityID());
        assertEquals("石家庄火车站", order.getArriveAdress());
        assertEquals("13", order.getRentcarID());
    }

    // ---------------------------------------------------------------- on-call car

    @Test
    public void onCallCarOpensAfterTheTipAndWaitsForTheQuickOrder() {
        // The on-call tile first shows a tip dialog; the form starts only after OK is pressed, so
        // the intent is awaited on the main screen.
        loginAs(TEL, "123456");
        MainActivity main = main();
        tap(main.findViewById(R.id.home_layout_a3));
        Dialog tip = waitForDialog("提示");
        assertTrue(((TextView) tip.findViewById(R.id.text)).getText().toString().startsWith("随叫随到服务"));
        click(tip, R.id.ok_bt);
        OnCallActivity form = launch(waitForStarted(main, OnCallActivity.class));
        String fixed = text(form, R.id.scsj_tv);
        // The on-call time is fixed: tapping the time row shows a refusal toast and leaves the
        // shown time as it was.
        click(form, R.id.uptime_layout);
        assertEquals("随叫随到用车方式不能更改预约时间", ShadowToast.getTextOfLatestToast());
        assertEquals(fixed, text(form, R.id.scsj_tv));

        click(form, R.id.yongshi_layout);
        Dialog hours = ShadowDialog.getLatestDialog();
        // Hours wheel index 3 gives the order's useHour "4".
        pickWheel(hours, R.id.hour, 3);
        click(hours, R.id.ok_bt);
        pickSavedAddress(form, R.id.downaddress_layout, "河北省博物馆");
        // The cheapest car is only awaited after the destination is set, and its price is asserted
        // as a starting price.
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).equals("经济型(54元/起)"));

        ((CheckBox) form.findViewById(R.id.quick_cb)).setChecked(true);
        type(form, R.id.quick_name_et, "随叫");
        // With a quick order requested, next_bt first saves it; no activity starts at once, and
        // SubOrderActivity is only started after the save reply, which is why the peek must see
        // nothing yet.
        click(form, R.id.next_bt);
        assertNull(shadowOf(form).peekNextStartedActivity());
        Intent sub = waitForStarted(form, SubOrderActivity.class);
        assertEquals("快捷订车保存成功", ShadowToast.getTextOfLatestToast());
        PickUpBean order = (PickUpBean) sub.getSerializableExtra("pickUp");
        assertEquals(7, order.getCaruseway());
        assertEquals(fixed, order.getDepartureTime());
        assertEquals("4", order.getUseHour());
        assertEquals("16", order.getRentcarID());
        assertEquals(7, lastQuickOrder().get("carUseWayID").getAsInt());
    }

    // ---------------------------------------------------------------- hot line

    @Test
    public void hotLineRoundTripWithItsCarTypes() {
        // The hot-line list shows the two lines of the current city; the first row's one-way and
        // round-trip fares are read from a freshly built row view.
        loginAs(TEL, "123456");
        HotLineActivity lines = fromHome(R.id.home_layout_b4, HotLineActivity.class);
        ListView list = lines.findViewById(R.id.list);
        waitUntil("hot lines", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("石家庄", ((TextView) row.findViewById(R.id.hotline)).getText().toString());
        assertEquals("单程 540元", ((TextView) row.findViewById(R.id.t12)).getText().toString());
        assertEquals("往返 972元", ((TextView) row.findViewById(R.id.t13)).getText().toString());
        // The round-trip button passes isoneway "0" and the destination city name on to the second
        // screen, whose title joins both cities with a dash.
        row.findViewById(R.id.round_bt).performClick();
        Intent next = waitForStarted(lines, HotLine2Activity.class);
        assertEquals("0", next.getStringExtra("isoneway"));
        assertEquals("北京市区", next.getStringExtra("targename"));
        HotLine2Activity form = launch(next);
        assertEquals("石家庄-北京市区", ((TextView) form.findViewById(R.id.title_text)).getText().toString());
        waitUntil("cheapest round trip", () -> text(form, R.id.xzcx_tv).equals("经济型(972元/趟)"));

        searchAddress(form, R.id.downaddress_layout, "王府井");
        Intent started = openFor(form, R.id.seleccar_layout, SelectCarHotActivity.class);
        SelectCarHotActivity cars = launch(started);
        ListView carList = cars.findViewById(R.id.car_lv);
        // The hot-line car screen offers three types for a round trip; index 2 becomes the car
        // whose price, type id and passenger limit the order carries.
        waitUntil("round-trip car types", () -> carList.getAdapter().getCount() == 3);
        carList.performItemClick(null, 2, 2);
        giveBack(form, started, cars);
        assertEquals("商务型 (1782元/趟)", text(form, R.id.xzcx_tv));

        PickUpBean order = submit(form);
        assertEquals(6, order.getCaruseway());
        // Caruseway 6 marks the hot line, and the target city id comes from the line, not from a
        // city code.
        assertEquals("1", order.getTargetCityID());
        assertEquals("王府井\n北京市东城区王府井大街", order.getArriveAdress());
        assertEquals("100203", order.getRentcarID());
        assertEquals("1782", order.getOrderMoney());
        assertEquals(6, order.getMaxpassangerNum());
    }

    /**
     * Adds a line whose name has no dash to the backend's hotlines table and switches the account
     * to that line's town; the added line is the second row, shown whole, with the second name
     * part left empty.
     */
    @Test
    public void hotLineNamedWithoutADashStillShows() {
        JsonObject line = new JsonObject();
        line.addProperty("hotlineid", 9);
        line.addProperty("townid", "310101");
        line.addProperty("linename", "崇明岛一日游");
        line.addProperty("targetid", "310230");
        line.addProperty("targetCity", "上海");
        backend.store.table("hotlines").add(line);
        loginAs(TEL, "123456").setCityCode("310101");
        HotLineActivity lines = fromHome(R.id.home_layout_b4, HotLineActivity.class);
        ListView list = lines.findViewById(R.id.list);
        waitUntil("hot lines", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("崇明岛一日游", ((TextView) row.findViewById(R.id.hotline)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.hotline2)).getText().toString());
    }

    // ---------------------------------------------------------------- checked mistakes

    @Test
    public void formRefusesMissingCarTypeAndEmptyQuickOrderName() {
        // Turning off automatic car choice leaves the form without a car type, so the first
        // next_bt is refused.
        loginAs(TEL, "123456").setAutoChoiceCarType(false);
        RizuActivity form = fromHome(R.id.home_layout_a4, RizuActivity.class);
        pickSavedAddress(form, R.id.downaddress_layout, "河北省博物馆");
        click(form, R.id.next_bt);
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());

        pickCar(form, 0, "经济型 (360元/日)");
        ((CheckBox) form.findViewById(R.id.quick_cb)).setChecked(true);
        // A name of blanks counts as empty, so the quick order is refused, nothing is started and
        // the form stays open.
        type(form, R.id.quick_name_et, "  ");
        int saved = backend.store.table("quickorders").size();
        click(form, R.id.next_bt);
        assertEquals("请输入快捷订车名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertFalse(form.isFinishing());
        // Running the looper's clock on for half a second lets any delayed post run before
        // checking that the backend saved no quick order.
        idleFor(500);
        assertEquals(saved, backend.store.table("quickorders").size());
    }

    /**
     * Seeds a flight landing twenty minutes from now, less than the form's lead time, so
     * submitting the pick-up is refused as timed out.
     */
    @Test
    public void flightLandingSoonerThanTheLeadTimeIsTimedOut() {
        loginAs(TEL, "123456");
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 20);
        JsonObject f = new JsonObject();
        f.addProperty("flight_number", "GS7777");
        f.addProperty("company", "天津航空");
        f.addProperty("dep", "天津");
        f.addProperty("arr", "石家庄");
        f.addProperty("dep_time", "08:00");
        f.addProperty("arr_time", new SimpleDateFormat("HH:mm").format(soon.getTime()));
        f.addProperty("airport_id", "27");
        backend.store.seed().getAsJsonArray("flights").add(f);

        JieJiActivity form = fromHome(R.id.home_layout_a1, JieJiActivity.class);
        Intent started = openFor(form, R.id.upaddress_layout, FlightNumberActivity.class);
        FlightNumberActivity flights = launch(started);
        // Searching with an empty number is refused with a toast before any request is sent.
        click(flights, R.id.search);
        assertEquals("请输入航班号", ShadowToast.getTextOfLatestToast());
        type(flights, R.id.edit, "GS7777");
        ListView list = flights.findViewById(R.id.list_search);
        waitUntil("suggestion", () -> list.getAdapter().getCount() == 1);
        click(flights, R.id.search);
        // The search shows a progress dialog; its closing marks the flight detail as received
        // before the suggestion is picked.
        Dialog searching = ShadowDialog.getLatestDialog();
        waitUntil("flight found", () -> !searching.isShowing());
        list.performItemClick(null, 0, 0);
        giveBack(form, started, flights);
        pickSavedAddress(form, R.id.downaddress_layout, "河北省博物馆");
        waitUntil("cheapest car", () -> text(form, R.id.xzcx_tv).length() > 0);
        click(form, R.id.next_bt);
        assertEquals("订单已超时,请重新选择时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    /**
     * Each bad input leaves the passenger screen open: a name of blanks is refused first, and a
     * seven-digit number is refused as a malformed phone number.
     */
    @Test
    public void passengerStepRefusesBadInput() {
        loginAs(TEL, "123456");
        RizuActivity form = fromHome(R.id.home_layout_a4, RizuActivity.class);
        ChangePassengerActivity passenger = launch(openFor(form, R.id.chengcheren_layout, ChangePassengerActivity.class));
        type(passenger, R.id.passengerNameEdit, " ");
        click(passenger, R.id.right_btn);
        assertEquals("请选择或输入乘车人", ShadowToast.getTextOfLatestToast());
        type(passenger, R.id.passengerNameEdit, "赵六");
        type(passenger, R.id.passengerNumberEdit, "1380000");
        click(passenger, R.id.right_btn);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(passenger.isFinishing());
        ListView saved = passenger.findViewById(R.id.lv_passenger);
        waitUntil("saved passengers", () -> saved.getAdapter().getCount() > 0);
    }

    /**
     * Without a session, next_bt on one form and the passenger row on another both open the login
     * screen; the second then gets the logged-in account's number in its passenger row.
     */
    @Test
    public void formsAskForLoginAndTheCitysServices() {
        RizuActivity rizu = fromHome(R.id.home_layout_a4, RizuActivity.class);
        click(rizu, R.id.next_bt);
        assertNotNull(waitForStarted(rizu, LoginAcActivity.class));

        SongjiActivity songji = fromHome(R.id.home_layout_a2, SongjiActivity.class);
        Intent login = openFor(songji, R.id.chengcheren_layout, LoginAcActivity.class);
        giveBack(songji, login, logInOn(login, TEL, "123456"));
        assertTrue(text(songji, R.id.ccr_tv).endsWith("(" + TEL + ")"));

        // The city's services list omits caruseway 6, the hot line, so tapping its tile shows a
        // refusal toast and starts nothing.
        sp().setCarUseWays("1,4,7");
        MainActivity main = main();
        tap(main.findViewById(R.id.home_layout_b4));
        assertEquals("所选城市暂未开通此服务！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    // ---------------------------------------------------------------- steps

    /** The phone's contacts, for ChoicePassengerActivity. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Answers every query with the same single contact, whatever the uri, projection or
         * selection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {1, "李四", "+86 138-0000-0004"});
            return c;
        }
    }

    /** The latest dialog once it shows the title. */
    private static Dialog waitForDialog(String title) {
        // Dialogs open after backend replies, so the latest one is polled until it is showing and
        // its title view holds the text; contentEquals compares the CharSequence without
        // converting it first.
        waitUntil("dialog " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.title_text);
            return d != null && d.isShowing() && t != null && title.contentEquals(t.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Switches the address screen to 北京市区, where the user has no saved address. */
    private static void switchToBeijing(SelectAddressActivity address) {
        // On the address screen the right button opens the city picker and afterwards shows the
        // chosen city's name.
        click(address, R.id.right_btn);
        Dialog cities = waitForDialog("选择城市");
        pickWheel(cities, R.id.province, 1);
        pickWheel(cities, R.id.county, 0);
        click(cities, R.id.ok_bt);
        assertEquals("北京市区", ((TextView) address.findViewById(R.id.right_btn)).getText().toString());
        ListView list = address.findViewById(R.id.list_search);
        // After the switch, the saved-address list for the new city must be loaded and empty
        // before a search is typed.
        waitUntil("no saved address in 北京", () -> list.getAdapter().getClass().getSimpleName()
                .equals("UserAddressAdapter") && list.getAdapter().getCount() == 0);
    }

    /**
     * Submitting must finish the form as well as start SubOrderActivity; the order is read back
     * from the intent's "pickUp" extra.
     */
    private static PickUpBean submit(Activity form) {
        Intent sub = openFor(form, R.id.next_bt, SubOrderActivity.class);
        assertTrue(form.isFinishing());
        return (PickUpBean) sub.getSerializableExtra("pickUp");
    }

    /** Waits for the saved addresses, then searches the keyword and picks the first place found. */
    private static void searchAndPick(SelectAddressActivity address, String keyword) {
        ListView list = address.findViewById(R.id.list_search);
        // The list first shows the saved addresses; the typed keyword then swaps in a
        // SearchaAdapter, which the second wait recognises by type, and the first place found is
        // clicked.
        waitUntil("saved addresses", () -> list.getAdapter() != null
                && list.getAdapter().getClass().getSimpleName().equals("UserAddressAdapter"));
        type(address, R.id.edit, keyword);
        waitUntil("places for " + keyword,
                () -> list.getAdapter() instanceof SearchaAdapter && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    private static void searchAddress(Activity form, int row, String keyword) {
        Intent started = openFor(form, row, SelectAddressActivity.class);
        SelectAddressActivity address = launch(started);
        searchAndPick(address, keyword);
        giveBack(form, started, address);
    }

    /**
     * Waits until the list holds more rows than the index so that the clicked position exists,
     * then checks the text the form shows for the picked type.
     */
    private static void pickCar(Activity form, int index, String shown) {
        Intent started = openFor(form, R.id.seleccar_layout, SelectCarActivity.class);
        SelectCarActivity cars = launch(started);
        ListView list = cars.findViewById(R.id.car_lv);
        waitUntil("car types", () -> list.getAdapter().getCount() > index);
        list.performItemClick(null, index, index);
        giveBack(form, started, cars);
        assertEquals(shown, text(form, R.id.xzcx_tv));
    }

    /**
     * Picks the last day the time picker offers, 29 days ahead (across New Year in late December),
     * then opens the picker again and confirms it unchanged; returns the time shown.
     */
    private static String pickLastDay(Activity form) {
        click(form, R.id.uptime_layout);
        Dialog picker = waitForDialog("用车时间");
        // Index 29 is the last row the day wheel offers, 29 days after today; the shown date must
        // start with that day's yyyy-MM-dd, which also holds across a change of year.
        pickWheel(picker, R.id.day, 29);
        click(picker, R.id.ok_bt);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 29);
        String shown = text(form, R.id.scsj_tv);
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        click(form, R.id.uptime_layout);
        Dialog again = waitForDialog("用车时间");
        // Reopening the picker must keep the day wheel at 29, and confirming it again must leave
        // the time unchanged for the order.
        assertEquals(29, ((WheelView) again.findViewById(R.id.day)).getCurrentItem());
        click(again, R.id.ok_bt);
        return shown;
    }

    /** The form's default time: now moved up to the next 5-minute step, plus 70 minutes (city type 2). */
    private static void assertDefaultTime(String shown) {
        // Example: at 10:00:40 the time moves up to 10:05, plus 70 gives 11:15, and the truncated
        // lead is 74 minutes; seconds and the 5-minute step keep any lead within 69 to 75.
        long at = cn.zenbebex.android.util.TimeUtil.getTimeFromString(shown, "yyyy-MM-dd HH:mm").getTime();
        long lead = (at - System.currentTimeMillis()) / 60000;
        assertTrue(shown, lead >= 69 && lead <= 75 && (shown.endsWith("0") || shown.endsWith("5")));
    }

    /** A seed flight landing at least two hours from now, so that its pick-up is not timed out. */
    private static String flightLandingLater() {
        // Example: at 09:00 a flight landing at 14:30 is taken, since 12:30 is still ahead, while
        // one landing at 10:00 is skipped; a time already passed today moves to tomorrow and so
        // always qualifies.
        for (JsonElement e : backend.store.seed().getAsJsonArray("flights")) {
            String number = e.getAsJsonObject().get("flight_number").getAsString();
            Calendar at = arrival(number);
            at.add(Calendar.HOUR_OF_DAY, -2);
            if (at.after(Calendar.getInstance())) {
                return number;
            }
        }
        // Only reached when every seed flight lands within the next two hours.
        throw new AssertionError("no flight lands later today or tomorrow");
    }

    private static String nextArrival(String number) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(arrival(number).getTime());
    }

    /** The next landing of the seed flight, as the stand-in answers it. */
    private static Calendar arrival(String number) {
        // The seed's arrival time is read as HH:mm for today, with seconds cleared, and moved one
        // day on when it has already passed.
        for (JsonElement e : backend.store.seed().getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("flight_number").getAsString().equals(number)) {
                String[] hm = f.get("arr_time").getAsString().split(":");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.before(Calendar.getInstance())) {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                return c;
            }
        }
        throw new AssertionError("no flight " + number);
    }

    private static JsonObject lastQuickOrder() {
        // The newest quick order is the last row of the table; the assertion fails when the form
        // saved none.
        List<JsonObject> rows = backend.store.table("quickorders");
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }
}
