// Stand-in for com.google.android.gms.maps.SupportMapFragment on the support library: the served
// play-services-maps 17.0.0 has it on AndroidX. This class replaces the AAR's (javac's output
// overwrites it). A map is a renderer and is not rebuilt: the fragment shows an empty view and
// getMapAsync hands out (on the main thread) a real GoogleMap over a plain proxy delegate that
// draws nothing. The delegate keeps the camera (moved by CameraUpdateFactory's updates, which it
// also initialises together with BitmapDescriptorFactory) and, after each move, calls the camera
// listeners set on it: move started (reason: developer animation), move, idle. Markers keep what
// they are given; every other call does nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = newMap();
        }
        hand(map, callback);
    }

    /** A map over the plain delegate (MapView's too); the factories are set up with the first one. */
    static GoogleMap newMap() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) proxy(ICameraUpdateFactoryDelegate.class, PLAIN));
        BitmapDescriptorFactory.zza((zze) proxy(zze.class, PLAIN));
        return new GoogleMap((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class, new MapDelegate()));
    }

    static void hand(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The factories' delegates and the do-nothing ones (UiSettings...): an update or a descriptor
    // wraps its first argument, newLatLngZoom a CameraPosition.
    private static final InvocationHandler PLAIN = new InvocationHandler() {
        @Override
        public Object invoke(Object self, Method m, Object[] args) {
            if (m.getName().equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]));
            }
            return m.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(args == null ? null : args[0]) : none(self, m, args);
        }
    };

    static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    // What a call the stand-in does not keep returns: identity for equals, zero/false/null, or a
    // plain proxy for the library's delegate interfaces.
    static Object none(Object self, Method m, Object[] args) {
        Class<?> type = m.getReturnType();
        if (m.getName().equals("equals")) {
            return self == args[0];
        } else if (m.getName().equals("hashCode")) {
            return System.identityHashCode(self);
        } else if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        } else if (type.isInterface() && type.getName().startsWith("com.google.android.gms.maps")) {
            return proxy(type, PLAIN);
        }
        return null;
    }

    private static class MapDelegate implements InvocationHandler {
        private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
        private final Map<String, Object> listeners = new HashMap<String, Object>();

        @Override
        public Object invoke(Object self, Method m, Object[] args) throws Exception {
            String name = m.getName();
            if (name.equals("getCameraPosition")) {
                return camera;
            } else if (name.startsWith("setOnCamera")) {
                listeners.put(name.substring(3), args[0]);
            } else if (name.equals("moveCamera") || name.startsWith("animateCamera")) {
                move(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            } else if (name.equals("addMarker")) {
                MarkerOptions options = (MarkerOptions) args[0];
                final Map<String, Object> kept = new HashMap<String, Object>();
                kept.put("Position", options.getPosition());
                kept.put("Title", options.getTitle());
                kept.put("zzk", ObjectWrapper.wrap(null));
                return proxy(m.getReturnType(), new InvocationHandler() {
                    // setX keeps X for getX/isX; zze sets the tag that zzk returns; zzj is equals/hashCode.
                    @Override
                    public Object invoke(Object self, Method m, Object[] args) {
                        String name = m.getName();
                        if (name.startsWith("set") && args.length == 1) {
                            kept.put(name.substring(3), args[0]);
                        } else if (name.equals("zze")) {
                            kept.put("zzk", args[0]);
                        } else if (kept.containsKey(name.replaceFirst("^(get|is)", ""))) {
                            return kept.get(name.replaceFirst("^(get|is)", ""));
                        } else if (name.equals("zzj")) {
                            return args == null ? (Object) System.identityHashCode(self) : (Object) (self == args[0]);
                        }
                        return none(self, m, args);
                    }
                });
            }
            return none(self, m, args);
        }

        private void move(Object update) {
            if (update instanceof CameraPosition) {
                camera = (CameraPosition) update;
            } else if (update instanceof LatLng || update instanceof LatLngBounds) {
                LatLng target = update instanceof LatLng ? (LatLng) update : ((LatLngBounds) update).getCenter();
                camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    call("OnCameraMoveStartedListener", "onCameraMoveStarted", 3);
                    call("OnCameraMoveListener", "onCameraMove");
                    call("OnCameraIdleListener", "onCameraIdle");
                }
            });
        }

        private void call(String listener, String method, Object... args) {
            Object target = listeners.get(listener);
            try {
                for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                    if (m.getName().equals(method)) {
                        m.setAccessible(true);
                        m.invoke(target, args);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
