/*
 * Fetches the clinic schedule and, on a worker thread, turns every schedule entry into booking
 * items grouped three ways. These are a full list for reminders, a list of entries that are
 * neither full nor dated today for online booking, and a map from department to day index to
 * items. It also builds sorted unique department and doctor labels. New results replace the fields
 * only after processing ends, and the callback is then posted to the main thread, so the getters
 * should be read after it reports success. On failure the fields keep their earlier contents.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.his.request.GetSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetClinicHourList {

    private List<BookingItem> bookingItemListForRemind;
    /**
     * Null until the first successful fetch, unlike the other collections, which the constructor
     * creates.
     */
    private List<BookingItem> bookingItemListForOnlineBooking;

    /**
     * Keyed by department name, then by the day index written as a string.
     */
    private Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept;
    private List<String> deptList;
    private List<String> doctorList;

    public interface Callback {
        void result(boolean isSuccess);
    }

    public GetClinicHourList() {
        bookingItemListForRemind = new ArrayList<>();
        bookingItemByDateByDept = new HashMap<>();
        deptList = new ArrayList<>();
        doctorList = new ArrayList<>();
    }

    /**
     * Processing runs on a new thread, away from the thread that delivers the schedule; both
     * outcomes reach the callback on the main looper.
     */
    public void getData(final Callback callback) {
        GetSchedule.getData(new GetSchedule.Callback() {
            @Override
            public void result(boolean isSuccess, final List<ScheduleItem> scheduleItemList) {
                if (isSuccess) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            successFlow(callback, scheduleItemList);
                        }
                    }).start();
                } else {
                    getDataCallback(callback, false);
                }
            }
        });
    }

    /**
     * Posting to the main looper lets callers touch UI inside result; a null callback is ignored.
     */
    private void getDataCallback(final Callback callback, final boolean isSuccess) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.result(isSuccess);
            }
        });
    }

    /**
     * Everything is built in locals and assigned at the end, so the fields switch from the
     * previous results to the new ones only after the loop finishes.
     */
    private void successFlow(Callback callback, List<ScheduleItem> list) {

        Set<String> deptSet = new HashSet<>();
        Set<String> doctorSet = new HashSet<>();

        Map<String, Map<String, List<BookingItem>>> bookingItemByDateByDept = new HashMap<>();
        List<BookingItem> bookingItemListForRemind = new ArrayList<>();
        List<BookingItem> bookingItemListForOnlineBooking = new ArrayList<>();

        for (ScheduleItem scheduleItem : list) {
            // Three separate BookingItem instances are made per entry, so no item object is shared
            // between the lists.
            bookingItemListForRemind.add(new BookingItem(scheduleItem));

            BookingItem bookableItem = new BookingItem(scheduleItem);
            // Example: an entry that is not full but dated today is kept for reminders and the
            // department map, yet left out of online booking.
            if (!bookableItem.isFull() && !AboutTimeClass.isToday(bookableItem.getYear(), bookableItem.getMonth(), bookableItem.getDay())) {
                bookingItemListForOnlineBooking.add(bookableItem);
            }

            BookingItem bookingItem = new BookingItem(scheduleItem);
            Map<String, List<BookingItem>> dateMap = bookingItemByDateByDept.get(bookingItem.getDeptName());
            if (dateMap == null) {
                dateMap = new HashMap<>();
            }
            // Entries with the same day index in one department share a list, in schedule order.
            String date = String.valueOf(bookingItem.getDayIndex());
            List<BookingItem> bookingItems = dateMap.get(date);
            if (bookingItems == null) {
                bookingItems = new ArrayList<>();
            }
            bookingItems.add(bookingItem);
            dateMap.put(date, bookingItems);
            bookingItemByDateByDept.put(bookingItem.getDeptName(), dateMap);

            // The label joins department, doctor name and a fixed suffix, so the same doctor in
            // two departments yields two labels.
            doctorSet.add(String.format("%s %s 醫師", bookingItem.getDeptName(), bookingItem.getDocName()));
            deptSet.add(bookingItem.getDeptName());
        }

        this.bookingItemListForRemind = bookingItemListForRemind;
        this.bookingItemListForOnlineBooking = bookingItemListForOnlineBooking;
        this.bookingItemByDateByDept = bookingItemByDateByDept;

        List<String> docList = new ArrayList<>(doctorSet);
        // Sorted in String natural order, comparing character codes.
        Collections.sort(docList);
        this.doctorList = docList;

        List<String> deptListSorted = new ArrayList<>(deptSet);
        Collections.sort(deptListSorted);
        this.deptList = deptListSorted;

        getDataCallback(callback, true);
    }

    public List<BookingItem> getBookingItemListForRemind() {
        return bookingItemListForRemind;
    }

    public List<BookingItem> getBookingItemListForOnlineBooking() {
        return bookingItemListForOnlineBooking;
    }

    public Map<String, Map<String, List<BookingItem>>> getBookingItemByDateByDept() {
        return bookingItemByDateByDept;
    }

    public List<String> getDeptList() {
        return deptList;
    }

    public List<String> getDoctorList() {
        return doctorList;

    }
}
