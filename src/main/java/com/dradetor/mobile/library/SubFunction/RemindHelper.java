/*
 * Keeps appointment reminders in three places: a newline-separated list in SharedPreferences, one
 * AlarmManager alarm per reminder that opens RemindNotification, and a remote reminder service
 * reached by background POSTs. The constructor runs remindListReader, which loads the list and the
 * stored push token, drops past reminders, re-arms alarms for the rest, and re-registers remote
 * entries whose token changed. remindListAdd, remindListRemove and addToRemindList change the
 * in-memory list, write it back, and apply the same change to the alarm and the remote service.
 * Alarms are found again through toLocalRemindID and list entries through toCheckString, so these
 * must stay stable for a reminder.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    
    private final String sharePreferencesName;
    private final Context context;
    private String pushID;
    private String newPushID;
    private ArrayList<BookingItem> allremind;
    public AsyncTask<String, Void, Void> createRemoteNotification;
    public AsyncTask<String, Void, Void> updatelRemoteNotification;
    public AsyncTask<String, Void, Void> cancalRemoteNotification;
    
    /**
     * The pushID argument is overwritten at once by the token stored in preferences, which is the
     * text null when none was saved.
     */
    public RemindHelper(String pushID,Context context,String sharePreferencesName){
        
        this.context=context;
        this.pushID=pushID;
        this.sharePreferencesName=sharePreferencesName;
        
        this.remindListReader();
    }
    
    public void remindListReader(){
        
        boolean needToChange=false;

        allremind=new ArrayList<>();
        SharedPreferences pre = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // The default text null means nothing is stored; lines without # are not treated as
        // reminder records.
        String storedList = pre.getString("remindList", "null");
        pushID = pre.getString("token", "null");
        if(!storedList.endsWith("null")){
            String[] lines = storedList.split("\n");
            for(int i=0;i<lines.length;i++)
                if(lines[i].indexOf("#") > -1) 
                    allremind.add(new BookingItem(lines[i],true));
        }
        
        Calendar calendar=Calendar.getInstance(Locale.TAIWAN);
        // Packs a date into one comparable int: year times 1,000,000 plus month times 1000 plus
        // day, so year 2024, month 3, day 5 gives 2024003005, which fits in an int for years below
        // 2147.
        int todayKey=calendar.get(Calendar.YEAR)*1000000+(calendar.get(Calendar.MONTH)+1)*1000+calendar.get(Calendar.DAY_OF_MONTH);
        
        for(int i=0;i<allremind.size();i++){
            BookingItem remindItem=allremind.get(i);
            int year=remindItem.getYear();
            // Years below 1000 are Republic of China era years, so 113 becomes 2024; every method
            // here repeats this conversion.
            if(year<1000)year+=1911;
            int remindKey=year*1000000+remindItem.getMonth()*1000+remindItem.getDay();
            if(remindKey<todayKey){
                // i-- keeps the loop on the element that moved into this slot; reminders for today
                // count as current and stay.
                allremind.remove(i--);
                needToChange=true;
            }
            if(remindKey>=todayKey){
                localNotificationCreate(allremind.get(i));
                // On a token change the remote entry is deleted while remindItem still holds the
                // old token and then re-added with the new one, so the order of these calls
                // matters.
                if(!remindItem.getTokenString().equals(pushID)){
                    Log.d("tom", "pushID is changed");
                    remoteRemindListRemove(remindItem);
                    remindItem.setTokenString(pushID);
                    remoteRemindListAdd(remindItem);
                    needToChange=true;
                }
            }
        }
        
        // Writes back only when something was dropped or re-tokened.
        if(needToChange)remindListWriter();
    }
    
    public void remindListWriter(){
        SharedPreferences pre=context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pre.edit();
        StringBuilder sb=new StringBuilder();
        // One toRemindString per line, in the form remindListReader reads back.
        for(int i=0;i<allremind.size();i++)sb.append(allremind.get(i).toRemindString()+"\n");
        // commit writes synchronously, so the list is stored before the alarm and network steps
        // that follow in the callers.
        editor.putString("remindList", sb.toString()).commit();
    }
    
    public boolean remindListAdd(BookingItem cell){
        // Stamps the current token so a later remindListReader can detect token changes;
        // duplicates are not checked here but in addToRemindList.
        cell.setTokenString(pushID);
        this.allremind.add(cell);
        this.remindListWriter();
        localNotificationCreate(cell);
        remoteRemindListAdd(cell);
        return true;
    }
    
    public void remoteRemindListAdd(BookingItem cell){
        int year=cell.getYear();
        if(year<1000)year+=1911;
        // Zero-padded year, month and day followed by the shift index: year 2024, month 3, day 5,
        // shift 1 gives 202403051; the task receives the key, a colon, then toRemoteString.
        String remoteKey=String.format("%04d%02d%02d%d",year,cell.getMonth(),cell.getDay(),cell.getTime());
        new CreateRemoteNotification().execute(remoteKey+":"+cell.toRemoteString());
    }
    
    public boolean remindListRemove(BookingItem cell){
        
        // Stamped before matching, so the remote delete carries the current token.
        cell.setTokenString(pushID);
        // Removes every stored entry with the same check string, not only the first.
        for(int i=0;i<allremind.size();i++)
            if(cell.toCheckString().equals(allremind.get(i).toCheckString()))
                allremind.remove(i--);

        localNotificationRemove(cell);
        remoteRemindListRemove(cell);
        
        this.remindListWriter();
        return true;
    }
    
    public void remoteRemindListRemove(BookingItem cell){
        int year=cell.getYear();
        if(year<1000)year+=1911;
        String remoteKey=String.format("%04d%02d%02d%d",year,cell.getMonth(),cell.getDay(),cell.getTime());
        new cancalRemoteNotification().execute(remoteKey+":"+cell.toRemoteString());
    }

    
    /**
     * An alarm is scheduled only if the time is still ahead; a reminder whose hour has passed
     * keeps its list entry but gets no alarm.
     */
    public boolean localNotificationCreate(BookingItem cell){
        
        int year=cell.getYear();
        if(year<1000)year+=1911;
        
        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH, (cell.getMonth()-1));
        calendar.set(Calendar.DAY_OF_MONTH, cell.getDay());
        int time=cell.getTime();
        // Shift index 0, 1 or 2 rings at 8:00, 12:00 or 17:00 Taipei time; any other index throws.
        calendar.set(Calendar.HOUR_OF_DAY, new int[]{8,12,17}[time]);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        
        String notificationContent=String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d", cell.getMonth(),cell.getDay(),cell.getDeptName(),cell.getDocName(),cell.getRegisterNo());
        Calendar current=Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        if(calendar.getTimeInMillis()>current.getTimeInMillis()){
            PendingIntent pending;
            Intent intent= new Intent(context,RemindNotification.class);
            intent.putExtra("notification content", notificationContent);
            // Android 12 and later require an explicit mutability flag on every PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code from toLocalRemindID gives each reminder its own pending
                // intent, so alarms for different reminders do not replace one another.
                pending = PendingIntent.getActivity(context, cell.toLocalRemindID(),
                        intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pending = PendingIntent.getActivity(context, cell.toLocalRemindID(),
                        intent, PendingIntent.FLAG_ONE_SHOT);
            }
            AlarmManager alam = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Sets (or replaces) this reminder's alarm, which opens RemindNotification
            alam.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
        }
        return true;
    }
    
    public boolean localNotificationRemove(BookingItem cell){
        
        String notificationContent=String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d", cell.getMonth(),cell.getDay(),cell.getDeptName(),cell.getDocName(),cell.getRegisterNo());
        PendingIntent pending;
        Intent intent= new Intent(context,RemindNotification.class);
        intent.putExtra("notification content", notificationContent);
        // PendingIntent matching ignores extras, so the same target and request code as in
        // localNotificationCreate are what find the alarm to cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getActivity(context, cell.toLocalRemindID(),
                    intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getActivity(context, cell.toLocalRemindID(),
                    intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alam = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alam.cancel(pending);
        return true;
    }

    public void nslog(String log){
        if(log != null)
            Log.d(this.getClass().getSimpleName(), log);
    }



    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<BookingItem> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<BookingItem> allremind) {
        this.allremind = allremind;
    }
    
    /**
     * Items already stored, or added earlier in this same call, are skipped by check string, so
     * importing one list twice adds nothing.
     */
    public void addToRemindList(List<BookingItem> list) {
        for (int i = 0; i < list.size(); i++) {
            BookingItem remindItem = list.get(i);
            boolean allreadyInRemindList = false;
            for (int j = 0; j < this.allremind.size(); j++) {
                if (this.allremind.get(j).toCheckString().equals(remindItem.toCheckString())) {
                    allreadyInRemindList = true;
                }
            }
            if (!allreadyInRemindList) {
                this.remindListAdd(remindItem);
            }
        }
    }
    
    /**
     * Sends the remote delete off the main thread; its single argument is the string built by
     * remoteRemindListRemove.
     */
    public class cancalRemoteNotification extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only the text between the first and second colon is sent as token, so toRemoteString
            // must contain no colon.
            String[] parts=params[0].split(":");
            TaskParams inputParams = new TaskParams();
            inputParams.setUrlString("https://reminders.example/zy/getUserRemindList");
            inputParams.setTag(101);
            inputParams.getParams().put("key", parts[0]);
            inputParams.getParams().put("method", "deleteRemind");
            inputParams.getParams().put("token", parts[1]);
            try {
                TaskReturn outputParams = NetworkHelper.post(inputParams);
                nslog(String.valueOf(outputParams.getResponseCode()));
                // Failures are only logged; the local list and alarm are not rolled back.
                if(outputParams.getResponseCode() == 200)
                    nslog(outputParams.getResponseMessage());
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }
    
    /**
     * Same request as the delete task, but with method addRemind.
     */
    public class CreateRemoteNotification extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            
            String[] parts=params[0].split(":");
            TaskParams inputParams = new TaskParams();
            inputParams.setUrlString("https://reminders.example/zy/getUserRemindList");
            inputParams.setTag(101);
            inputParams.getParams().put("key", parts[0]);
            inputParams.getParams().put("method", "addRemind");
            inputParams.getParams().put("token", parts[1]);
            try {
                TaskReturn outputParams = NetworkHelper.post(inputParams);
                nslog(String.valueOf(outputParams.getResponseCode()));
                if(outputParams.getResponseCode() == 200)
                    nslog(outputParams.getResponseMessage());
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }
}
