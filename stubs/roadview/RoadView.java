// Stand-in for the road-view (street panorama) renderer: it shows the place asked for as text.
package roadview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class RoadView extends TextView {

    private double latitude;
    private double longitude;

    public RoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the view to this place. */
    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
