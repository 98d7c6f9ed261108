/*
 * Fetches outpatient progress entries through GetOPDProgress and turns them into register rows
 * grouped by department. startToGetRegisterData starts the request, and only a successful response
 * reaches successFlow. successFlow builds a RegisterItem per entry, takes each doctor's title and
 * picture ID from the maps passed to the constructor, and sorts the rows by shift. It then refills
 * the three shared collections in place, sets isGetInternetData and notifies the parent callback.
 * Because the collections are final and cleared rather than replaced, references taken from the
 * getters stay current across loads.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.OPDProgressItem;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.data.TeamItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GetRegisterTable{
    
    private Context context;
    /**
     * Starts false in the constructor and is set true after the first successful parse; nothing
     * here sets it back to false.
     */
    private boolean isGetInternetData;
    
    /**
     * Keyed by the exact doctor string from the progress data, including any space-separated
     * suffix.
     */
    private final HashMap<String, TeamItem> doctorList;
    /**
     * Read only for the one-doctor special case in successFlow, under the key 中醫科.
     */
    private final HashMap<String, ArrayList<TeamItem>> docListByDept;
    
    private CommonFunctionCallBack parentFunction;
    
    private final ArrayList<RegisterItem>registerList;
    private final ArrayList<String>deptList;
    private final HashMap<String, ArrayList<RegisterItem>>registerByDept;


    public GetRegisterTable(Context context,HashMap<String, TeamItem> doctorList,HashMap<String, ArrayList<TeamItem>> docListByDept){
        
        this.setContext(context);
        this.setGetInternetData(false);
        // The context must implement CommonFunctionCallBack, or this cast throws
        // ClassCastException; changeParent replaces the target later.
        this.parentFunction=(CommonFunctionCallBack)context;
        
        this.doctorList=doctorList;
        this.docListByDept=docListByDept;
        
        this.registerList=new ArrayList<RegisterItem>();
        this.deptList=new ArrayList<String>();
        this.registerByDept=new HashMap<String, ArrayList<RegisterItem>>();
    }
    
    public void startToGetRegisterData(){
        // Failures are dropped silently: nothing is logged, the parent is not notified, and the
        // flag keeps its old value.
        GetOPDProgress.getData(new GetOPDProgress.Callback() {
            @Override
            public void result(boolean success, List<OPDProgressItem> itemList) {
                if(success){
                    successFlow(itemList);
                }
            }
        });
    }

    private void successFlow(List<OPDProgressItem> itemList) {
        try{
                // Indexed by the numeric opdTimeID: 1 morning, 2 afternoon, 3 evening, 0 an empty
                // label; any other value throws and the catch below drops the whole update.
                String[] shiftNames={"","上午","下午","夜間"};
                ArrayList<RegisterItem>registerItems=new ArrayList<RegisterItem>();
                
                for (OPDProgressItem progressItem : itemList) {
                    RegisterItem registerItem=new RegisterItem();
                    registerItem.setDeptName(progressItem.getDeptName());
                    registerItem.setTimeString(shiftNames[Integer.parseInt(progressItem.getOpdTimeID())]);
                    registerItem.setNo(Integer.parseInt(progressItem.getCalledNumber()));
                    String doctor=progressItem.getDoctorName();
                    registerItem.setDoctor(doctor);
                    registerItem.setProgressItem(progressItem);
                    
                    // A doctor string with exactly one space, such as a name followed by a title,
                    // takes the second part as title; zero or several spaces set no title here.
                    String[]nameParts=doctor.split(" ");
                    if(nameParts.length==2)registerItem.setTitle(nameParts[1]);
                    
                    TeamItem doctorItem=doctorList.get(registerItem.getDoctor());
                    // Unknown doctors get the default title 主治醫師 and picture ID 9999, overriding
                    // any title taken from the split.
                    if(doctorItem==null) {
                        registerItem.setTitle("主治醫師");
                        registerItem.setDoctorIDString("9999");
                    } else {
                        // The map's title is used only when the doctor string supplied none.
                        if(nameParts.length<2)registerItem.setTitle(doctorItem.getTitle());
                        registerItem.setDoctorIDString(doctorItem.getPictureID());
                    }
                    
                    // One doctor name, in any department whose name contains 中醫, takes title and
                    // picture from the 中醫科 team list instead, overriding both steps above; if that
                    // key is missing, the null list throws into the catch.
                    if(registerItem.getDoctor().equals("王大同")&&progressItem.getDeptName().contains("中醫"))
                        for(TeamItem teamItem:docListByDept.get("中醫科"))if(teamItem.getDocName().equals("王大同")) {
                            registerItem.setTitle(teamItem.getTitle());
                            registerItem.setDoctorIDString(teamItem.getPictureID());
                        }
                    
                    registerItems.add(registerItem);
                }
                
                
                Comparator<RegisterItem> comp = new Comparator<RegisterItem>() {
                    @Override
                    public int compare(RegisterItem lhs,
                                       RegisterItem rhs) {
                        return Integer.compare(Integer.parseInt(lhs.getProgressItem().getOpdTimeID()) , Integer.parseInt(rhs.getProgressItem().getOpdTimeID()));
                    }
                };
                
                // Collections.sort is stable, so rows in the same shift keep the server's order.
                Collections.sort(registerItems, comp);
                // Cleared and refilled rather than replaced, so lists already handed out by
                // getRegisterList see the new rows.
                registerList.clear();
                registerList.addAll(registerItems);
                
                deptList.clear();
                // The first two entries are fixed labels, my departments and then all departments;
                // real department names follow in first-seen order after the sort.
                deptList.add("我的科別");
                deptList.add("所有科別");
                registerByDept.put("所有科別", new ArrayList<RegisterItem>());
                for(int i=0;i<registerItems.size();i++){
                    RegisterItem registerItem=  registerItems.get(i);
                    registerByDept.get("所有科別").add(registerItem);
                    // Rows with a null department are listed only under 所有科別.
                    if(registerItem.getDeptName() !=null){
                        boolean isDeptNeedToAdd=true;
                        // deptList was just cleared, so each department gets a fresh list on its
                        // first row in this load, and its later rows are appended to it.
                        for(int j=0;j<deptList.size();j++)
                            if(deptList.get(j).equals(registerItem.getDeptName()))
                                isDeptNeedToAdd=false;

                        if(isDeptNeedToAdd){
                            deptList.add(registerItem.getDeptName());
                            registerByDept.put(registerItem.getDeptName(), new ArrayList<RegisterItem>());
                        }
                        
                        registerByDept.get(registerItem.getDeptName()).add(registerItem);
                    }
                }

                // Set before the callback, so the parent already reads true when notified.
                this.setGetInternetData(true);
                this.nslog("Get Register finish");
                if(parentFunction!=null)
                    parentFunction.callBackFunction(10042);

        } catch (Exception ex){
            // Any failure, such as a non-numeric ID, ends here with a log line only; no callback
            // is sent.
            this.nslog(ex.getMessage());
        }
    }
    
    public void changeParent(Context parent){
        this.parentFunction=(CommonFunctionCallBack)parent;
    }
    
    /**
     * Skips null, since exception messages passed in here can be null.
     */
    public void nslog(String log){
        if(log != null)
            Log.d(this.getClass().getSimpleName(), log);
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<RegisterItem> getRegisterList() {
        return registerList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
        return registerByDept;
    }
    
}
