// Stand-in for Google Maps (play-services-maps is served only AndroidX-based, which clashes with the support library): converts between points on the map view and places on the earth, in the Web Mercator projection of the
// camera's target and zoom (256 dp tiles), with the target at the centre of the view's unpadded part.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final double centreX;
    private final double centreY;
    private final float density;

    Projection(CameraPosition camera, double centreX, double centreY, float density) {
        this.camera = camera;
        this.centreX = centreX;
        this.centreY = centreY;
        this.density = density;
    }

    private double worldSize() {
        return 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize();
        double dx = worldX(location.longitude, size) - worldX(camera.target.longitude, size);
        if (dx > size / 2) dx -= size;
        if (dx < -size / 2) dx += size;
        double dy = worldY(location.latitude, size) - worldY(camera.target.latitude, size);
        return new Point((int) Math.round(centreX + dx), (int) Math.round(centreY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = worldX(camera.target.longitude, size) + (point.x - centreX);
        double y = worldY(camera.target.latitude, size) + (point.y - centreY);
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
