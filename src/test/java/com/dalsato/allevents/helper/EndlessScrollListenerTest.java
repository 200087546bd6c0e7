/*
 * Checks EndlessScrollListener's paging on a real RecyclerView with a LinearLayoutManager and a
 * stub adapter whose row count comes from a field. Rows are 100 px high and scroll lays the list
 * out 500 px tall, so five rows show at a time. onScrolled is called directly after each layout.
 * The data grows from 20 to 40 rows, and the test checks which page numbers onLoadMore reports and
 * how often.
 */
package com.dalsato.allevents.helper;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /**
     * One entry per onLoadMore call: the lastPage value it was given.
     */
    private final List<Integer> pages = new ArrayList<>();
    /**
     * Read by getItemCount, so changing it and notifying the adapter grows the list.
     */
    private int rows = 20;

    @Test
    public void asksForTheNextPageOnceNearTheEndAndNotWhileItLoads() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Fixed 100 px height, which sets five rows per 500 px screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        list.setAdapter(adapter);
        EndlessScrollListener listener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int lastPage, int totalItemsCount, RecyclerView view) {
                pages.add(lastPage);
            }
        };

        // Rows 0-4 of 20 on screen: far from the end.
        scroll(list, listener, 0);
        assertEquals(0, pages.size());
        // The last rows on screen: the page after page 0 is asked for, once, however often the
        // list scrolls.
        scroll(list, listener, 19);
        scroll(list, listener, 19);
        // Two scrolls to the end still give one request, because the test expects no second
        // request while the first page is loading.
        assertEquals(1, pages.size());
        // It arrives: 40 rows. Near their end, the page after page 1.
        rows = 40;
        adapter.notifyDataSetChanged();
        // Row 20 of 40 is far from the new end, so no page may be requested yet.
        scroll(list, listener, 20);
        assertEquals(1, pages.size());
        scroll(list, listener, 39);
        assertEquals(2, pages.size());
        // Pages are reported in order, 0 then 1, one number per loaded page.
        assertEquals(Arrays.asList(0, 1), pages);
    }

    private void scroll(RecyclerView list, EndlessScrollListener listener, int position) {
        // scrollToPosition takes effect only at the next layout, hence the measure and layout
        // after it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
        // A downward scroll of 10 px with no horizontal movement.
        listener.onScrolled(list, 0, 10);
    }
}
