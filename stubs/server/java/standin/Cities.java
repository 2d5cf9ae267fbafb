/*
 * Stand-in for the city service the location manager asks after each fix
 * (POST restapi/soa2/10398/json/getCtripCity, body {Latitude, Longitude, CountryName, ProvinceName,
 * L1CityName, L2CityName, TownName, Language, head}). It finds the city from the coordinate against
 * the city table in stubs/cities.json (the smallest box holding the point) and answers
 * {LBSType: 1, CountryName, ProvinceName, CityEntities: [{CityID, CityName}]}; a point in no box
 * gets the request's country and province and no city. The same table serves GeocoderStandIn.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cities {

    /** One row of the city table. */
    public static class City {
        public String id;
        public String name;
        public String locality;
        public String province;
        public String country;
        public String countryCode;
        double[] box;

        boolean contains(double lat, double lng) {
            return lat >= box[0] && lat <= box[1] && lng >= box[2] && lng <= box[3];
        }

        double area() {
            return (box[1] - box[0]) * (box[3] - box[2]);
        }
    }

    private static List<City> sTable;

    /** How long the service holds each answer, in ms (a slow network). */
    public volatile long delayMs;

    Cities(StandInServer server) {
        server.route("/restapi/soa2/10398/json/getCtripCity", new StandInServer.Route() {
            @Override
            public StandInServer.Reply answer(StandInServer.Request request) throws Exception {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                return StandInServer.Reply.json(city(JSON.parseObject(request.body)).toJSONString());
            }
        });
    }

    private JSONObject city(JSONObject body) {
        City city = find(body.getDoubleValue("Latitude"), body.getDoubleValue("Longitude"));
        JSONObject reply = new JSONObject(true);
        reply.put("LBSType", 1);
        JSONArray entities = new JSONArray();
        if (city != null) {
            reply.put("CountryName", city.country);
            reply.put("ProvinceName", city.province);
            JSONObject entity = new JSONObject(true);
            entity.put("CityID", city.id);
            entity.put("CityName", city.name);
            entities.add(entity);
        } else {
            reply.put("CountryName", body.getString("CountryName") == null ? "" : body.getString("CountryName"));
            reply.put("ProvinceName", body.getString("ProvinceName") == null ? "" : body.getString("ProvinceName"));
        }
        reply.put("CityEntities", entities);
        return reply;
    }

    /** The city whose box holds the point (the smallest one where boxes overlap), or null. */
    public static City find(double lat, double lng) {
        City best = null;
        for (City city : table()) {
            if (city.contains(lat, lng) && (best == null || city.area() < best.area())) {
                best = city;
            }
        }
        return best;
    }

    /** The table in stubs/cities.json, read once. */
    public static synchronized List<City> table() {
        if (sTable == null) {
            List<City> list = new ArrayList<City>();
            try {
                String text = new String(Files.readAllBytes(new File("stubs/cities.json").toPath()), StandardCharsets.UTF_8);
                JSONArray rows = JSON.parseObject(text).getJSONArray("cities");
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    City city = new City();
                    city.id = row.getString("id");
                    city.name = row.getString("name");
                    city.locality = row.getString("locality");
                    city.province = row.getString("province");
                    city.country = row.getString("country");
                    city.countryCode = row.getString("countryCode");
                    JSONArray box = row.getJSONArray("box");
                    city.box = new double[] {box.getDoubleValue(0), box.getDoubleValue(1), box.getDoubleValue(2), box.getDoubleValue(3)};
                    list.add(city);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read stubs/cities.json", e);
            }
            sTable = Collections.unmodifiableList(list);
        }
        return sTable;
    }
}
