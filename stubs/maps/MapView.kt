// A plain stand-in for a map renderer (no served map runs here): it keeps markers, camera and
// padding and shows a plain placeholder; a user's pan is a change of camera.
package maps

import android.content.*
import android.graphics.*
import android.location.*
import android.view.*

class Marker(val title: String, val latitude: Double, val longitude: Double)

class MapView(context: Context) : View(context) {
    val markers = ArrayList<Marker>()
    var camera = Location("camera")

    init {
        setBackgroundColor(Color.rgb(170, 210, 160))
    }
}
