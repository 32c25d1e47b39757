/*
 * Reads a whole stream as GBK-encoded JSON and builds a StreetInfo from its detail object. The
 * basic section is copied onto the StreetInfo with JsonMapper.populate. The optional pois, roads
 * and vpoints arrays are then mapped with JsonMapper.fromJson and appended to its lists, with each
 * road's points and each vpoint's link entries attached to their parent. parse returns null for a
 * null stream or for JSON that fails to parse.
 */
package com.tencent.street;

import com.tencent.street.data.Link;
import com.tencent.street.data.Poi;
import com.tencent.street.data.Point;
import com.tencent.street.data.Pojo;
import com.tencent.street.data.Road;
import com.tencent.street.data.StreetInfo;
import com.tencent.street.data.Vpoint;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetInfoParser {

    public Pojo parse(InputStream is) {

        Pojo pojo = parseStreetInfo(is);
        return pojo;

    }

    private Pojo parseStreetInfo(InputStream is) {

        // Starts with an empty StreetInfo so that parseDetail can fill it in place.
        Pojo si = new StreetInfo();

        try {
            String jsonStr = readString(is);
            if (jsonStr == null) {
                si = null;
            } else {

                JSONObject root = new JSONObject(jsonStr);
                // getJSONObject throws when detail is missing, and the catch below then turns the
                // result into null.
                JSONObject detail = root.getJSONObject("detail");
                parseDetail(detail, (StreetInfo) si);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            si = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return si;

    }

    private String readString(InputStream is) throws IOException {
        String str;
        if (is == null) {
            str = null;
        } else {
            byte[] data = FileUtils.readAllBytes(is);
            // Bytes are decoded as GBK rather than the platform default, so the JSON text must be
            // GBK-encoded.
            str = new String(data,"gbk");
        }
        return str;
    }

    /**
     * detail:{\r\n basic:{},\r\n pois:[],\r\n roads:[], \r\n vpoints:[]
     * 
     * @param detail
     * @param streetInfo
     * @return
     * @throws JSONException
     */
    private boolean parseDetail(JSONObject detail, StreetInfo streetInfo) throws JSONException {
        // basic is required; if it is missing a JSONException is thrown and the whole parse yields
        // null.
        JSONObject basic = detail.getJSONObject("basic");
        JsonMapper.populate(basic, streetInfo);

        parsePois(detail, streetInfo);

        parseRoads(detail, streetInfo);

        parseVpoints(detail, streetInfo);

        // Always returns true; failures surface only as a JSONException.
        return true;
    }

    private void parsePois(JSONObject jsonObj, StreetInfo si) throws JSONException {
        // pois, roads and vpoints are each optional; a missing key leaves that list unchanged.
        if (jsonObj.has("pois")) {

            JSONArray pois = jsonObj.getJSONArray("pois");
            int n = pois.length();
            for (int i = 0; i < n; i++) {
                JSONObject poi = pois.getJSONObject(i);
                Poi poiObj = JsonMapper.fromJson(poi, Poi.class);
                si.poiList.add(poiObj);
            }
        }

    }

    private void parseRoads(JSONObject jsonObj, StreetInfo si) throws JSONException {

        if (jsonObj.has("roads")) {

            JSONArray roads = jsonObj.getJSONArray("roads");
            int n = roads.length();
            for (int i = 0; i < n; i++) {
                JSONObject json = roads.getJSONObject(i);
                Road r = parseRoad(json);
                si.roadList.add(r);

                // Within a road, points is required. The road is already in roadList before this
                // line, and a missing points array throws, failing the whole parse.
                JSONArray points = json.getJSONArray("points");
                int pn = points.length();
                for (int pi = 0; pi < pn; pi++) {
                    JSONObject json2 = points.getJSONObject(pi);
                    Point p = parsePoint(json2);
                    r.points.add(p);
                }
            }
        }
    }

    private Road parseRoad(JSONObject jsonObj) throws JSONException {
        Road road = JsonMapper.fromJson(jsonObj, Road.class);
        return road;
    }

    private Point parsePoint(JSONObject jsonObj) throws JSONException {
        Point point = JsonMapper.fromJson(jsonObj, Point.class);
        return point;
    }

    private void parseVpoints(JSONObject jsonObj, StreetInfo si) throws JSONException {
        if (jsonObj.has("vpoints")) {

            JSONArray vpoints = jsonObj.getJSONArray("vpoints");
            int n = vpoints.length();
            for (int i = 0; i < n; i++) {
                JSONObject json = vpoints.getJSONObject(i);
                Vpoint vpoint = parseVpoint(json);
                si.vpointList.add(vpoint);

                // Each vpoint must carry an array under the key link; its entries become that
                // vpoint's linkList.
                JSONArray links = json.getJSONArray("link");
                int ln = links.length();
                for (int li = 0; li < ln; li++) {
                    JSONObject json2 = links.getJSONObject(li);
                    Link link = parseLink(json2);
                    vpoint.linkList.add(link);
                }
            }
        }
    }

    private Vpoint parseVpoint(JSONObject jsonObj) throws JSONException {
        Vpoint vp = JsonMapper.fromJson(jsonObj, Vpoint.class);
        return vp;
    }

    private Link parseLink(JSONObject jsonObj) throws JSONException {
        Link link = JsonMapper.fromJson(jsonObj, Link.class);
        return link;
    }

}
