/*
 * Builds one hex-packed task string from a mode, a PT value, T1, T2, a start and an end, and
 * returns it to TempTaskActivity. The "position" extra picks the mode. With a position, the "task"
 * string is split back into fields to prefill the views, and the result goes out as "task_return"
 * with the same position. Without one, the result goes out as "data_return". Values are entered
 * through dialog fragments opened from onClick. getTask reads the views at confirm time and
 * returns an empty string when a part is missing or T1 and T2 fail the comparison, so the screen
 * stays open.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.EndDateTimeChooseFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.StartDateTimeChooseFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TaskT1InputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TaskT2InputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TaskTempPTInputFragment;

/**
 * Adds a new temperature task or edits an existing one
 */
public class TempTaskAddActivity extends Activity implements View.OnClickListener{
    private TextView taskT1, taskT2, taskPT, taskStart, taskEnd;
    private Switch switchButton;
    /**
     * Overwritten by every getTask call; they only hold the parts of the last encoding.
     */
    private String t1, t2, pt, start, end;
    private TextView unitT2, unitT1;
    private int position;
    private String editTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_temp_task_add);

        // The default of -1 means add mode. Any list position switches the screen into edit mode.
        position = this.getIntent().getIntExtra("position", -1);
        editTask = this.getIntent().getStringExtra("task");
        // set the unit display
        unitT2 = (TextView) findViewById(R.id.tv_Task_T2_Unit);
        unitT1 = (TextView) findViewById(R.id.tv_Task_T1_Unit);
        unitT2.setText(InkbirdSmartController.getUnit());
        unitT1.setText(InkbirdSmartController.getUnit());
        //find the id of items in the xml
        taskPT = (TextView) findViewById(R.id.tv_Task_TempPT);
        taskT1 = (TextView) findViewById(R.id.tv_Task_T1);
        taskT2 = (TextView) findViewById(R.id.tv_Task_T2);
        taskStart = (TextView) findViewById(R.id.tv_TempTask_Start);
        taskEnd = (TextView) findViewById(R.id.tv_TempTask_End);
        // switch button click event
        switchButton = (Switch) findViewById(R.id.tb_Task_Cool_Heat_Model) ;
        switchButton.setThumbResource(R.drawable.on_blue);
        // Checked means mode "01" and hides the PT row; unchecked means mode "00" and shows it.
        // getTask follows the same split and encodes PT as "00" when checked.
        switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    switchButton.setThumbResource(R.drawable.on_red);
                    findViewById(R.id.lo_Task_PT).setVisibility(View.GONE);
                }else{
                    switchButton.setThumbResource(R.drawable.on_blue);
                    findViewById(R.id.lo_Task_PT).setVisibility(View.VISIBLE);
                }
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_Task_Title);
        if(position >= 0){
            title.setText("Edit Task");
            // The string needs at least 32 characters. Chars 0-1 hold the mode, 2-3 the PT in hex,
            // 4-9 T1, 10-15 T2, 16-31 the start, and the rest the end. A shorter string makes
            // substring throw.
            String model = editTask.substring(0, 2);
            String spt = editTask.substring(2, 4);
            String t1 = editTask.substring(4, 10);
            String t2 = editTask.substring(10, 16);
            String startTime = editTask.substring(16, 32);
            String endTime = editTask.substring(32, editTask.length());
            if (model.equals("00")){
                switchButton.setChecked(false);
                // PT is parsed from two hex digits, for example "1E" gives 30. It is set only in
                // mode "00". Any other mode value leaves the switch and the PT view as they are.
                taskPT.setText(Integer.toString(Integer.parseInt(spt, 16)));
            }else if (model.equals("01")){
                switchButton.setChecked(true);
            }
            taskT1.setText(HexUtil.HexStringToSignedTemp(t1));
            taskT2.setText(HexUtil.HexStringToSignedTemp(t2));
            // Start and end are shown as stored text, not decoded, because getTask appends them
            // after CheckInput with no conversion.
            taskStart.setText(startTime);
            taskEnd.setText(endTime);
        }else{
            title.setText("Add Task");
        }

        // bind the button to the click event
        findViewById(R.id.lo_TempTaskAdd_Back).setOnClickListener(this);
        findViewById(R.id.lo_TempTaskAdd_Config).setOnClickListener(this);
        findViewById(R.id.lo_Task_T1_Set).setOnClickListener(this);
        findViewById(R.id.lo_Task_T2_Set).setOnClickListener(this);
        findViewById(R.id.lo_Task_TempPT_Set).setOnClickListener(this);
        findViewById(R.id.lo_Task_TempPT_Set).setOnClickListener(this);
        findViewById(R.id.lo_TempTask_Start_Set).setOnClickListener(this);
        findViewById(R.id.lo_TempTask_End_Set).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new transaction is made on every click but used only by the branches that show a
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()){
            // Finishing without setResult gives the caller RESULT_CANCELED, so its list is left
            // unchanged.
            case R.id.lo_TempTaskAdd_Back:
                finish();
                break;
            case R.id.lo_TempTaskAdd_Config:
                Intent intent = new Intent();
                // getTask runs again for each extra; each run rebuilds the string from the current
                // views. An empty first result keeps the screen open with getTask's toast showing.
                if(!getTask().isEmpty()) {
                    if (position >= 0) {
                        intent.putExtra("task_return", getTask());
                        intent.putExtra("position", position);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        intent.putExtra("data_return", getTask());
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
                break;
            case R.id.lo_TempTask_Start_Set :
                //  show the start date time picker
                StartDateTimeChooseFragment startDate = new StartDateTimeChooseFragment();
                startDate.show(ft, null);
                break;
            case R.id.lo_TempTask_End_Set :
                // The end picker is offered only once a start is set, just as T2 below requires T1
                // first.
                if(taskStart.getText().toString().isEmpty()){
                    Toast.makeText(this, "Please Set Start Time First", Toast.LENGTH_SHORT).show();
                }else {
                    EndDateTimeChooseFragment endDate = new EndDateTimeChooseFragment();
                    endDate.show(ft, null);
                }
                break;
            case R.id.lo_Task_T1_Set:
                TaskT1InputFragment taskT1Input = new TaskT1InputFragment();
                taskT1Input.show(ft, null);
                break;
            case R.id.lo_Task_T2_Set:
                if(taskT1.getText().toString().isEmpty()){
                    Toast.makeText(this, "Please complete the T1 settings first ", Toast.LENGTH_SHORT).show();
                }else {
                    TaskT2InputFragment taskT2Input = new TaskT2InputFragment();
                    taskT2Input.show(ft, null);
                }
                break;
            case R.id.lo_Task_TempPT_Set:
                TaskTempPTInputFragment ptInput = new TaskTempPTInputFragment();
                ptInput .show(ft, null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the packed task, or "" when it can't be built; callers treat "" as failure.
     */
    public String getTask(){
        String task = "";
        String control;

        if(!this.switchButton.isChecked()){
            control = "00";
            pt = HexUtil.stringToHexString(HexUtil.CheckInput(taskPT.getText().toString()));
        }else{
            control = "01";
            pt = "00";
        }
        t1 = HexUtil.SignedTempToHexString(HexUtil.CheckInput(taskT1.getText().toString()));
        t2 = HexUtil.SignedTempToHexString(HexUtil.CheckInput(taskT2.getText().toString()));
        start = HexUtil.CheckInput(taskStart.getText().toString());
        end = HexUtil.CheckInput(taskEnd.getText().toString());

        // The single & evaluates every operand. A null in any of the five encoded parts gives the
        // toast and an empty result.
        if((pt != null) & (t1 != null) & (t2 != null) & (start != null) & (end != null)){
            // The comparison uses the raw T1 and T2 texts with a 0.5 margin, not their hex forms.
            if(HexUtil.T1CompareToT2(taskT1.getText().toString(), taskT2.getText().toString(), 0.5)){
                // The order mode, PT, T1, T2, start, end must match the substring offsets in
                // onCreate, so an edited task is split and rebuilt the same way.
                task = control + pt + t1 + t2 + start + end;
            }else{
                Toast.makeText(this, "T1 must be 0.5 Celsius degree or 1 Fahrenheit degree higher or lower than T2." , Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this, "Please Complete All Task Params", Toast.LENGTH_SHORT).show();
        }
        return task;
    }
}
