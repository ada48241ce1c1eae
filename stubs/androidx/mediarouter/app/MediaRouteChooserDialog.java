// Stands in for androidx.mediarouter's MediaRouteChooserDialog: a list of the routes; picking one
// selects it and closes the dialog.
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every route that MediaRouter returns and ignores the stored selector, unlike androidx's
 * dialog, which lists only routes matching the selector.
 */
public class MediaRouteChooserDialog extends Dialog {
    private MediaRouteSelector selector;

    public MediaRouteChooserDialog(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MediaRouter.RouteInfo> routes = MediaRouter.getInstance(getContext()).getRoutes();
        List<String> names = new ArrayList<>();
        for (MediaRouter.RouteInfo route : routes) {
            names.add(route.getName());
        }
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            routes.get(position).select();
            dismiss();
        });
        setContentView(list);
    }
}
