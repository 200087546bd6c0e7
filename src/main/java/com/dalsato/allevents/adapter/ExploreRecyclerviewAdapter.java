/*
 * Builds the Explore screen as one RecyclerView list of mixed rows. Each ExploreItem's view type
 * picks a layout and holder in onCreateViewHolder, and onBindViewHolder fills that holder from the
 * item at the same position. Organizer and network user rows take their data from lists supplied
 * separately through setOrganizers and setNetworkUsers. The filter header reads the shared
 * EventSearchObject given at construction. Header taps either open other screens through
 * context.startActivity or hand off to the city and filter listeners, and refreshItems,
 * resumeUpdates or clearItems make RecyclerView redraw after list changes.
 */
package com.dalsato.allevents.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsato.allevents.EventsInExplore;
import com.dalsato.allevents.R;
import com.dalsato.allevents.TopOrganizers;
import com.dalsato.allevents.TrendingEvents;
import com.dalsato.allevents.activities.EventListNew;
import com.dalsato.allevents.helper.CityChangeListener;
import com.dalsato.allevents.helper.CityMenuListener;
import com.dalsato.allevents.helper.FilterSelectListener;
import com.dalsato.allevents.list.EventsNearby;
import com.dalsato.allevents.model.EventSearchObject;
import com.dalsato.allevents.model.ExploreItem;
import com.dalsato.allevents.model.NetworkUser;
import com.dalsato.allevents.model.OrganizerObjParcl;
import com.dalsato.allevents.model.TwoWayView;
import com.dalsato.allevents.user.NetworkingSliderActivity;
import com.dalsato.allevents.utill.LocationPrefs;

import java.util.ArrayList;

/**
 * Explore main View RecyclerView Adapter
 */
public class ExploreRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Binding is skipped while this is true
     */
    private Boolean updatesPaused = false;
    /**
     * Used to build child adapters and to start every screen a row header opens; each such Intent
     * adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a context
     * that is not an Activity.
     */
    private Context context;

    /**
     * Rows in display order; its size is the item count and each element supplies its position's
     * view type, so it must be non-null whenever RecyclerView lays out the list.
     */
    private ArrayList<ExploreItem> items;
    /**
     * Shared by every OrganizerHolder row; while it is null those rows are left unbound.
     */
    private ArrayList<OrganizerObjParcl> organizers;
    /**
     * Shared by every NetworkHolder row; while it is null those rows are left unbound.
     */
    private ArrayList<NetworkUser> networkUsers;
    /**
     * Told when the city header row is tapped; if null, the tap does nothing.
     */
    private CityChangeListener cityListener;
    /**
     * Receives taps on the filter header's category, city, search and date controls; if null,
     * those taps do nothing.
     */
    private CityMenuListener filterListener;
    /**
     * Supplies the city, date label and category label shown in the filter header; it is read on
     * every bind, so changes to it appear after the next notify.
     */
    private EventSearchObject searchObject;

    /**
     * Organizer and network user lists are not taken here; those rows stay unbound until the
     * setters run and the list is redrawn.
     */
    public ExploreRecyclerviewAdapter(Context context, ArrayList<ExploreItem> items, EventSearchObject searchObject,
                                      CityChangeListener cityListener, CityMenuListener filterListener) {
        this.context = context;
        this.items = items;
        this.cityListener = cityListener;
        this.filterListener = filterListener;
        this.searchObject = searchObject;
    }

    /**
     * Returns the item's own view type, falling back to 0, the top events layout, for a null
     * element or a null list. For example, an item whose getViewType is 11 gets the filter header
     * holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            ExploreItem el = (items.get(position));
            if (el != null) {
                return el.getViewType();
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Replaces the row list without notifying RecyclerView; follow it with refreshItems or another
     * notify so the displayed count and view types match the new list.
     */
    public void setItems(ArrayList<ExploreItem> items) {
        this.items = items;
    }

    /**
     * Set the organizer list
     */
    public void setOrganizers(ArrayList<OrganizerObjParcl> organizerList) {
        // Takes effect for OrganizerHolder rows only when they are next bound.
        this.organizers = organizerList;
    }

    /**
     * Set the network users
     */
    public void setNetworkUsers(ArrayList<NetworkUser> networkUserList) {
        // Takes effect for NetworkHolder rows only when they are next bound.
        this.networkUsers = networkUserList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Maps view types to layouts: 0 is the top events pager, 1 the category event list, 2
        // organizers, 3 the city header, 4 network users and 11 the filter header. Types 7, 8 and
        // 9 each inflate their own layout into a LoadingHolder, which has no bound fields, so no
        // branch in onBindViewHolder matches them.
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView adds the row itself; the parent is
                // still passed so the row's layout params are resolved against it.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exploreview_inflate_topevents, parent, false);
                return new TopEventsHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exploreview_inflate_categoryevents, parent, false);
                return new ExploreHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exploreview_inflate_toporganizer, parent, false);
                return new OrganizerHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_city_select, parent, false);
                return new SelectCityHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exploreview_inflate_networkuser, parent, false);
                return new NetworkHolder(view);
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(view);
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_view_static_shimmer, parent, false);
                return new LoadingHolder(view);
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_horizontal_shimmer_org_user, parent, false);
                return new LoadingHolder(view);
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_inflte_filter_header, parent, false);
                return new FilterViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding one row is printed and swallowed, so a bad item leaves that
        // row partly filled instead of stopping the whole list.
        try {
            /**
             * Skip binding while updates are paused
             */
            if (!updatesPaused) {
                // The item is final because the click listeners below capture it; each rebind
                // installs new listeners tied to the current item, replacing those of the item the
                // holder showed before.
                final ExploreItem item = items.get(position);
                if (holder instanceof TopEventsHolder) {
                    TopEventsHolder topEventsHolder = (TopEventsHolder) holder;
                    topEventsHolder.txt_top_bar.setText(item.getTitle());
                    // A recycled TopEventsHolder already has a PageAdapterTop, so it is reused
                    // with the new events instead of rebuilding the pager and relinking the
                    // TabLayout; only a fresh holder gets a new adapter and setupWithViewPager.
                    PageAdapterTop tabCommAdapter = (PageAdapterTop) topEventsHolder.pager.getAdapter();
                    if (tabCommAdapter != null) {
                        tabCommAdapter.setEvents(item.getEvents());
                        tabCommAdapter.notifyDataSetChanged();
                        /**
                         * If we have events then go back to the first page
                         */
                        if (item.getEvents().size() > 0) {
                            // The jump is done without animation, and it is skipped for an empty
                            // event list, where there is no page 0.
                            topEventsHolder.pager.setCurrentItem(0, false);
                        }
                    } else {
                        PageAdapterTop commentsPageAdapter = new PageAdapterTop(context, item.getEvents());
                        topEventsHolder.pager.setAdapter(commentsPageAdapter);
                        // The second argument makes the TabLayout follow adapter changes, so its
                        // indicator updates after notifyDataSetChanged on reused holders.
                        topEventsHolder.tabLayout.setupWithViewPager(topEventsHolder.pager, true);
                    }
                    // Padding of 30 pixels on each side with clipToPadding off lets the edges of
                    // neighbouring pages show beside the current one.
                    topEventsHolder.pager.setClipToPadding(false);
                    topEventsHolder.pager.setPadding(30, 0, 30, 0);
                    topEventsHolder.top_bar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Nothing happens when the item has no search key. Otherwise
                                // EventListNew opens with a new EventSearchObject, not the
                                // adapter's shared one, built from the saved city (or New York
                                // when none is saved), the item's category if any, and its search
                                // key as keywords, passed under event_search_obj.
                                if (item.getSearchKey() != null) {
                                    Intent intent = new Intent(context, EventListNew.class);
                                    EventSearchObject searchObject = new EventSearchObject();
                                    if (new LocationPrefs(context).getCity() != null)
                                        searchObject.setCity(new LocationPrefs(context).getCity());
                                    else
                                        searchObject.setCity("New York");
                                    if (item.getCategory() != null)
                                        searchObject.setCategoryTag(item.getCategory());
                                    searchObject.setKeywords(item.getSearchKey());
                                    intent.putExtra("event_search_obj", searchObject);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (holder instanceof ExploreHolder) {
                    ExploreHolder exploreHolder = (ExploreHolder) holder;
                    exploreHolder.txt_explr_bar.setText(item.getTitle());
                    // As with the pager, a recycled list keeps its EventsInExplore adapter and
                    // only gets the new events; setSelection(0) scrolls it back to the first event
                    // when there is one.
                    EventsInExplore eventsInExplore = (EventsInExplore) exploreHolder.horizontalListView.getAdapter();

                    if (eventsInExplore != null) {
                        eventsInExplore.setEvents(item.getEvents());
                        eventsInExplore.notifyDataSetChanged();
                        if (item.getEvents().size() > 0) {
                            exploreHolder.horizontalListView.setSelection(0);
                        }
                    } else {
                        EventsInExplore eventsAdapter = new EventsInExplore(context, item.getEvents());
                        exploreHolder.horizontalListView.setAdapter(eventsAdapter);
                    }

                    // Non-searchable items open a fixed screen chosen by type: the exact string
                    // nearby opens EventsNearby, and any other type opens TrendingEvents with the
                    // type under the extra key type.
                    if (!item.isSearchable()) {
                        exploreHolder.top_bar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (item.getType().equals("nearby")) {
                                        Intent intent = new Intent(context, EventsNearby.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, TrendingEvents.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("type", item.getType());
                                        context.startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        exploreHolder.top_bar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Builds the search like the top events header, but also adds
                                    // the item's type unless it equals upcoming, plus any
                                    // non-empty subtype. A null subtype throws inside the inner
                                    // try, which only prints it, so the search still starts
                                    // without a subtype. For example, type upcoming yields a
                                    // search with only city, keywords and category.
                                    if (item.getSearchKey() != null) {
                                        Intent intent = new Intent(context, EventListNew.class);
                                        EventSearchObject searchObject = new EventSearchObject();
                                        if (new LocationPrefs(context).getCity() != null)
                                            searchObject.setCity(new LocationPrefs(context).getCity());
                                        else
                                            searchObject.setCity("New York");
                                        searchObject.setKeywords(item.getSearchKey());

                                        if (item.getCategory() != null)
                                            searchObject.setCategoryTag(item.getCategory());
                                        if (!item.getType().equals("upcoming")) {
                                            searchObject.setType(item.getType());
                                            try {
                                                if (!item.getSubType().equals("")) {
                                                    searchObject.setSubType(item.getSubType());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        intent.putExtra("event_search_obj", searchObject);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } else if (holder instanceof OrganizerHolder) {
                    // Organizer rows stay unbound until setOrganizers supplies a list; a new
                    // ExploreOrganizerAdapter is built on every bind, unlike the event rows, which
                    // reuse theirs. The title is fixed text, not the item's title.
                    if (organizers != null) {
                        OrganizerHolder organizerHolder = (OrganizerHolder) holder;
                        organizerHolder.txt_org_bar.setText("Top Organizers");

                        ExploreOrganizerAdapter eventsInExplore = new ExploreOrganizerAdapter(context, organizers);
                        organizerHolder.horizontalListView2.setAdapter(eventsInExplore);
                        organizerHolder.top_bar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // TopOrganizers opens only when the row's item has a search
                                    // key, and no search data is passed to it.
                                    if (item.getSearchKey() != null) {
                                        Intent dashIntent = new Intent(context, TopOrganizers.class);
                                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(dashIntent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (holder instanceof NetworkHolder) {
                    // Network user rows follow the same pattern: they are skipped while
                    // networkUsers is null, get a fixed title and get a fresh adapter on each
                    // bind. The header tap opens NetworkingSliderActivity with no search key
                    // check.
                    if (networkUsers != null) {
                        NetworkHolder networkHolder = (NetworkHolder) holder;
                        networkHolder.txt_net_bar.setText("Make New Friends");
                        ExploreNetworkAdapter eventsInExplore = new ExploreNetworkAdapter(context, networkUsers);
                        networkHolder.horizontalListView2.setAdapter(eventsInExplore);
                        networkHolder.top_bar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, NetworkingSliderActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (holder instanceof SelectCityHolder) {
                    SelectCityHolder headerHolder = (SelectCityHolder) holder;
                    headerHolder.relHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap only forwards to cityListener; choosing and applying a city
                            // is left to it.
                            if (cityListener != null) {
                                cityListener.openCitySelector();
                            }
                        }
                    });
                } else if (holder instanceof FilterViewHolder) {
                    final FilterViewHolder holder1 = (FilterViewHolder) holder;
                    // Setting the filter attributes.
                    holder1.tv_city_name.setText(searchObject.getCity());
                    holder1.tv_Date_popup.setText(searchObject.getDateLabel());
                    holder1.tv_category_name.setText(searchObject.getCategoryLabel());

                    //Category picker
                    holder1.lay_linear_category.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterListener != null)
                                filterListener.onFilterClicked("category_filter",holder1.lay_linear_category, new FilterSelectListener() {
                                    @Override
                                    public void onFilterSelected(String category) {
                                     holder1.tv_category_name.setText(category);
                                    }
                                });
                        }
                    });

                    // City picker
                    holder1.lay_linear_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // City and search taps pass only the key, with no anchor view or
                            // callback, so the labels here change only on a later bind from
                            // searchObject.
                            if (filterListener != null)
                                filterListener.onFilterClicked("city_name",null, null);
                        }
                    });

                    // Search filter clicked.
                    holder1.tv_search_filter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterListener != null)
                                filterListener.onFilterClicked("search",null, null);
                        }
                    });

                    // Date Picker clicked.
                    holder1.lay_linear_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (filterListener != null)
                                filterListener.onFilterClicked("date_filter",holder1.lay_linear_date, new FilterSelectListener() {
                                    @Override
                                    public void onFilterSelected(String category) {
                                        holder1.tv_Date_popup.setText(category);
                                    }
                                });

                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Top Event holder view
     */
    public class TopEventsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.top_bar)
        RelativeLayout top_bar;

        @BindView(R.id.txt_top_bar)
        TextView txt_top_bar;

        @BindView(R.id.viewPagerTop)
        ViewPager pager;

        @BindView(R.id.tab_layout_topevent_dott)
        TabLayout tabLayout;

        /**
         * ButterKnife.bind fills the annotated fields right after super stores the item view; if
         * an id is missing from exploreview_inflate_topevents, binding throws.
         */
        public TopEventsHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    /**
     * Holder for view type 1; its TwoWayView keeps its adapter across rebinds.
     */
    public class ExploreHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.top_barcategory)
        RelativeLayout top_bar;
        @BindView(R.id.txt_top_barcategory)
        TextView txt_explr_bar;
        @BindView(R.id.bottom_scroll_listcategory)
        TwoWayView horizontalListView;

        public ExploreHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    /**
     * Holder for view type 2; its title is set in code, not from the item.
     */
    public class OrganizerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.top_barorg)
        LinearLayout top_bar;
        @BindView(R.id.txt_top_barorg)
        TextView txt_org_bar;
        @BindView(R.id.bottom_scroll_listorg)
        TwoWayView horizontalListView2;

        public OrganizerHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    /**
     * Holder for view type 4; its list gets a new adapter on every bind.
     */
    public class NetworkHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.top_barnetwork)
        LinearLayout top_bar;
        @BindView(R.id.txt_top_barnetwork)
        TextView txt_net_bar;
        @BindView(R.id.bottom_scroll_listnetwork)
        TwoWayView horizontalListView2;

        public NetworkHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    /**
     * Holder for view type 11, the filter header; unlike the other holders it is package-private.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_explore_filter_city_name)
        TextView tv_city_name;
        @BindView(R.id.tv_explore_filter_search)
        TextView tv_search_filter;
        @BindView(R.id.linear_explore_filter_category)
        LinearLayout lay_linear_category;
        @BindView(R.id.linear_explore_filter_date)
        LinearLayout lay_linear_date;
        @BindView(R.id.tv_category_popup)
        TextView tv_category_name;
        @BindView(R.id.tv_date_popup)
        TextView tv_Date_popup;
        @BindView(R.id.linear_explore_filter_city_name)
        LinearLayout lay_linear_name;

        FilterViewHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }


    /**
     * Shared by view types 7, 8 and 9; it declares no bound fields and no bind branch matches it,
     * so its layout shows exactly as inflated.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    public class SelectCityHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header_change_city_lay)
        RelativeLayout relHeader;

        public SelectCityHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }

    /**
     * Counts every row, headers and LoadingHolder rows included, since each one is an ExploreItem
     * in items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the caller's list in place, because items is the same ArrayList that was passed in,
     * then redraws with zero rows.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Allow binding again
     */
    public void resumeUpdates() {
        // Clears the pause flag and redraws everything, so rows that skipped binding while paused
        // are bound now.
        updatesPaused = false;
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows after items were added to or removed from the list.
     */
    public void refreshItems() {
        // A full notifyDataSetChanged makes every row rebind, and RecyclerView cannot animate
        // individual insertions or removals.
        notifyDataSetChanged();
    }
}
