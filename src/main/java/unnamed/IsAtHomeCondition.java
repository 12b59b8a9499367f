package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Passes when the device's best known location is within "radius" metres (default 200) of home.
 * Home is the first location this condition ever sees; with no location known it fails.
 */
public class IsAtHomeCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        Location location = LocationHelper.findBestLocation(context);
        if (location == null) {
            return false;
        }
        String home = DataMap.getString(context, "home_location");
        if (home == null) {
            // The first location seen becomes home, stored as "lat,lng" from the doubles' string
            // forms, so this first call always passes.
            DataMap.put(context, "home_location", location.getLatitude() + "," + location.getLongitude());
            return true;
        }
        // Parsing expects exactly that stored shape; any other stored value throws here.
        String[] latLng = home.split(",");
        float[] distance = new float[1];
        Location.distanceBetween(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
                location.getLatitude(), location.getLongitude(), distance);
        // distanceBetween gives metres. The radius is read as an int, and a distance equal to it
        // still counts as home.
        return distance[0] <= getParams().optInt("radius", 200);
    }

    @Override
    public String getName() {
        return "is_at_home";
    }
}
