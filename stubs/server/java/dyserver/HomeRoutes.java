package dyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home screen: banners, internal news, hot news, reading, the weather and today's licence-plate limit
 * (data: home.json). The lists are kept here; the weather and the plate limit are worked out for {@link #day()}.
 */
public final class HomeRoutes {

    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private final DyServer server;
    public final List<JsonObject> banners = new ArrayList<>();
    public final List<JsonObject> news = new ArrayList<>();
    public final List<JsonObject> hotNews = new ArrayList<>();
    public final List<JsonObject> reads = new ArrayList<>();
    /** The weather of each day of the week, Monday first. */
    public final List<JsonObject> weatherWeek = new ArrayList<>();
    private final JsonObject plateRule;
    private final String loopTime;
    /** The day the weather and the plate limit are for; null means today. */
    public LocalDate date;

    HomeRoutes(DyServer server) {
        this.server = server;
        JsonObject data = server.data.get("home");
        fill(banners, data.getAsJsonArray("banners"));
        fill(news, data.getAsJsonArray("news"));
        fill(hotNews, data.getAsJsonArray("hot_news"));
        fill(reads, data.getAsJsonArray("reads"));
        fill(weatherWeek, data.getAsJsonArray("weather_week"));
        plateRule = data.getAsJsonObject("plate_limit");
        loopTime = data.get("loop_time").getAsString();
        server.add("innerService/service/getBannersInfo", f -> reply(f, Json.obj("LoopTime", loopTime, "List", Json.arr(banners))));
        server.add("innerService/service/getNewsInfo", f -> reply(f, Json.obj("List", Json.arr(news))));
        server.add("common/getApiInfo/getHotNewsInfo", f -> reply(f, Json.obj("List", first(hotNews, f))));
        server.add("common/getApiInfo/getReadInfo", f -> reply(f, Json.obj("List", first(reads, f))));
        server.add("common/getApiInfo/getWeatherInfo", f -> reply(f, weatherWeek.get(day().getDayOfWeek().getValue() - 1).deepCopy()));
        server.add("common/getApiInfo/getCarLicenseLimitInfo", f -> reply(f, plateLimit(day())));
    }

    private static void fill(List<JsonObject> list, JsonArray items) {
        for (JsonElement e : items) {
            list.add(e.getAsJsonObject());
        }
    }

    public LocalDate day() {
        return date != null ? date : LocalDate.now();
    }

    /** The first `count` items of a list. */
    private static JsonArray first(List<JsonObject> list, Map<String, String> f) {
        int count = Integer.parseInt(f.get("count"));
        return Json.arr(list.subList(0, Math.max(0, Math.min(count, list.size()))));
    }

    /**
     * Weekdays restrict two last digits of the plate; the pairs move on by one weekday every `weeks` weeks
     * counted from `from` (a Monday). Weekends are free.
     */
    JsonObject plateLimit(LocalDate d) {
        int weekday = d.getDayOfWeek().getValue() - 1;
        String number = plateRule.get("free").getAsString();
        if (weekday < 5) {
            JsonArray pairs = plateRule.getAsJsonArray("pairs");
            long period = Math.floorDiv(ChronoUnit.DAYS.between(LocalDate.parse(plateRule.get("from").getAsString()), d),
                    7L * plateRule.get("weeks").getAsInt());
            number = pairs.get((int) Math.floorMod(weekday - period, (long) pairs.size())).getAsString();
        }
        return Json.obj("number", number, "date", d.toString(), "week", WEEK[weekday]);
    }

    /** The home data is public: guests (no employeeId) get it too; a user whose token is stale is told "2" as well. */
    private JsonObject reply(Map<String, String> f, JsonObject reply) {
        return server.accounts.stale(f) ? AccountRoutes.relogin(reply) : reply;
    }
}
