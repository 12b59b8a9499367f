/*
 * Returns the last known location from the network and GPS providers, reading each only when its
 * permission is granted, or null when neither gives one or any call throws. Reading locations is
 * done once per call with no caching or updates.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;

final class LocationHelper {

    @Nullable
    static Location findBestLocation(@NonNull Context context) {
        Location bestLocation;

        try {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location GPSlocation = null, NETWORKlocation = null;

            // The network provider is read when either fine or coarse location is granted.
            if (hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                NETWORKlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // The GPS provider is read only with fine location; coarse alone leaves GPSlocation
            // null.
            if (hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                GPSlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Check Old Location
            if (GPSlocation == null && NETWORKlocation == null)
                bestLocation = null;
            else if (GPSlocation == null && NETWORKlocation != null)
                bestLocation = NETWORKlocation;
            else if (GPSlocation != null && NETWORKlocation == null)
                bestLocation = GPSlocation;
            else {
                // 60 second interval
                bestLocation = 60 * 1000 < NETWORKlocation.getTime() - GPSlocation.getTime() ? NETWORKlocation : GPSlocation;
            }
        } catch (final Throwable ignored) {
            // Any Throwable, e.g. a SecurityException from getLastKnownLocation, yields null
            // rather than propagating.
            bestLocation = null;
        }

        return bestLocation;
    }

    /**
     * Returns true on the first granted permission in the array; an empty array returns false.
     */
    private static boolean hasAnyPermission(@NonNull final Context context, @NonNull final String[] permissionsToCheck) {
        for (final String permission : permissionsToCheck) {
            if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED)
                return true;
        }

        return false;
    }

    final static class Holder {
        final static LocationHelper instance = new LocationHelper();
    }

}
