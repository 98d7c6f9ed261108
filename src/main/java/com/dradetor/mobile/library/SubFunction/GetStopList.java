/*
 * Downloads clinic suspension and substitution notices through GetBoards and indexes them by
 * department and by doctor. startGetStopList resets both maps and the flag, then waits for the
 * response. On success it runs parseStopList, sets isGetStopList and sends 10073; on failure it
 * sends 10071 and leaves the maps empty. Each notice goes into its department list, its doctor
 * list and the 所有科別 and 所有醫師 lists. The two name arrays hold those keys in first-seen order, with
 * the all-entries label first.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.StopDataItem;
import com.dradetor.mobile.library.his.data.BoardItem;
import com.dradetor.mobile.library.his.request.GetBoards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetStopList {
    
    private boolean isGetStopList;
    /**
     * Replaced on every start from the passed context, which must implement
     * CommonFunctionCallBackActivity.
     */
    private CommonFunctionCallBackActivity parentFunction;
    
    private HashMap<String, ArrayList<StopDataItem>> stopListByDept;
    private HashMap<String, ArrayList<StopDataItem>> stopListByDoctor;
    
    /**
     * Built only by parseStopList, so both arrays stay null until the first successful load.
     */
    private String[] deptNameList;
    private String[] doctorNameList;
    
    public void startGetStopList(Context parent){
        
        this.isGetStopList=false;
        // New maps on each call, so maps obtained from earlier getter calls keep the previous
        // load.
        stopListByDept=new HashMap<>();
        stopListByDoctor=new HashMap<>();
        parentFunction = (CommonFunctionCallBackActivity)parent;
        GetBoards.getData(new GetBoards.Callback() {
            @Override
            public void result(boolean success, List<BoardItem> itemList) {
                if(success){
                    parseStopList(itemList);
                    isGetStopList=true;
                    parentFunction.callBackFunction(10073);
                } else
                    parentFunction.callBackFunction(10071);
                }
            }
        );
    }

    private void parseStopList(List<BoardItem> itemList) {
        // The catch-all keys are created before any notice, so every item can be appended to them
        // without a null check.
        stopListByDoctor.put("所有醫師", new ArrayList<StopDataItem>());
        stopListByDept.put("所有科別", new ArrayList<StopDataItem>());
        ArrayList<String>doctorNameEntry =new ArrayList<>();
        doctorNameEntry.add("所有醫師");
        ArrayList<String>deptNameEntry =new ArrayList<>();
        deptNameEntry.add("所有科別");
        String[] shiftNames={"","上午","下午","夜間"};
        
        for(BoardItem boardItem : itemList){
            StopDataItem item=new StopDataItem();
            item.setDept(boardItem.getbOdCname());
            // Keeps the text before the first T, the date part of an ISO-style timestamp; a value
            // without T is kept whole.
            item.setDate(boardItem.getbDate().split("T")[0]);
            // Shift codes 1 to 3 map to morning, afternoon and evening, and 0 maps to an empty
            // label; any other value throws, which skips the flag and the success callback.
            item.setTime(shiftNames[Integer.parseInt(boardItem.getbShift())]);
            item.setName(boardItem.getbOdocCname());
            // Type S marks a suspended clinic; every other type counts as a substitution, with the
            // substitute doctor's name when present and an empty memo otherwise.
            if(boardItem.getbType().equals("S"))item.setMemo("停診");
            else {
                if (boardItem.getbRdocCname() != null && boardItem.getbRdocCname().length() != 0) {
                    item.setMemo(String.format(Locale.TAIWAN, "代診醫師:%s", boardItem.getbRdocCname()));
                } else {
                    item.setMemo("");
                }
            }
            
            ArrayList<StopDataItem>deptItems=stopListByDept.get(item.getDept());
            // A missing list marks a department seen for the first time, so its name is appended
            // to the array entries exactly once; putting an existing list back is harmless.
            if(deptItems==null){
                deptItems=new ArrayList<>();
                deptNameEntry.add(item.getDept());
            }
            deptItems.add(item);
            stopListByDept.get("所有科別").add(item);
            stopListByDept.put(item.getDept(), deptItems);
            
            ArrayList<StopDataItem>doctorItems=stopListByDoctor.get(item.getName());
            // Same first-seen bookkeeping as for departments, keyed by the original doctor's name.
            if(doctorItems==null){
                doctorItems=new ArrayList<>();
                doctorNameEntry.add(item.getName());
            }
            doctorItems.add(item);
            stopListByDoctor.get("所有醫師").add(item);
            stopListByDoctor.put(item.getName(), doctorItems);
            
        }
        
        // Presized arrays filled by toArray, keeping the insertion order of the entry lists.
        deptNameList=new String[deptNameEntry.size()];
        deptNameList=deptNameEntry.toArray(deptNameList);
        doctorNameList=new String[doctorNameEntry.size()];
        doctorNameList=doctorNameEntry.toArray(doctorNameList);
    }




    public boolean isGetStopList() {
        return isGetStopList;
    }

    public void setGetStopList(boolean isGetStopList) {
        this.isGetStopList = isGetStopList;
    }

    public HashMap<String, ArrayList<StopDataItem>> getStopListByDept() {
        return stopListByDept;
    }

    public void setStopListByDept(
            HashMap<String, ArrayList<StopDataItem>> stopListByDept) {
        this.stopListByDept = stopListByDept;
    }

    public HashMap<String, ArrayList<StopDataItem>> getStopListByDoctor() {
        return stopListByDoctor;
    }

    public void setStopListByDoctor(
            HashMap<String, ArrayList<StopDataItem>> stopListByDoctor) {
        this.stopListByDoctor = stopListByDoctor;
    }

    public String[] getDoctorNameList() {
        return doctorNameList;
    }

    public void setDoctorNameList(String[] doctorNameList) {
        this.doctorNameList = doctorNameList;
    }

    public String[] getDeptNameList() {
        return deptNameList;
    }

    public void setDeptNameList(String[] deptNameList) {
        this.deptNameList = deptNameList;
    }

    public void nslog(String log){
        if(log != null)
            Log.d(this.getClass().getSimpleName(), log);
    }
    
}
