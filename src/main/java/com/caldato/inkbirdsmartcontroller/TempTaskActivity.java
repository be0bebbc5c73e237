/*
 * Holds a list of encoded task strings from the launching screen, shows it in a swipe-to-delete
 * list, and hands it back as the result when the user leaves. Adding and editing both open
 * TempTaskAddActivity: adding uses ADD_TASK, and editing uses EDIT_TASK with the tapped index.
 * onActivityResult writes the returned string into taskList and calls initAdapter to rebuild the
 * list view. taskList is the state shared by result handling, the delete menu and the exit path.
 * It is returned as "task_return" only while it holds six entries or fewer.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;

/**
 * Shows the list of temperature tasks and lets the user add, edit or delete them
 */
public class TempTaskActivity extends Activity implements View.OnClickListener{
    /**
     * Starts empty and is replaced by the "devTask" list in onCreate; every add, edit and delete
     * changes this list, and it is the list sent back to the caller.
     */
    public ArrayList<String> taskList = new ArrayList<>();
    TaskListAdapter taskListAdapter;
    public SwipeMenuListView taskListView;
    public String task;
    /**
     * Request codes that let onActivityResult tell an add result from an edit result, since both
     * come from the same screen.
     */
    private static final int ADD_TASK = 9;
    private static final int EDIT_TASK = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_temp_task);
        findViewById(R.id.lo_TempTaskList_Back).setOnClickListener(this);
        findViewById(R.id.lo_TempTaskList_Add).setOnClickListener(this);
        taskListView = (SwipeMenuListView) findViewById(R.id.lv_TaskList);
        // The list comes only from the "devTask" extra. When it is absent, the list stays empty and
        // no adapter or swipe menu is installed until a task is added.
        ArrayList<String> devTask = this.getIntent().getStringArrayListExtra("devTask");
        if(devTask != null){
            taskList = devTask;
            initAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lo_TempTaskList_Back:
                // Leaving is blocked at seven or more tasks: with 7 entries a toast shows and the
                // screen stays open until one is deleted. Otherwise RESULT_OK is set with the
                // whole list, even when nothing changed.
                if(taskList.size()<7) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("task_return", taskList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    Toast.makeText(this, "The task number couldn't be more than 6", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lo_TempTaskList_Add:
                Intent add = new Intent(TempTaskActivity.this, TempTaskAddActivity.class);
                startActivityForResult(add, ADD_TASK);
                break;
        }
    }

    protected void onActivityResult(int request, int result, Intent data){
        switch(request){
            case ADD_TASK:
                if(result == Activity.RESULT_OK){
                    // The new task is appended at the end. initAdapter then installs a fresh
                    // adapter, which also covers the case where onCreate found no list and no
                    // adapter existed yet.
                    task = data.getStringExtra("data_return");
                    taskList.add(taskList.size(), task);
                    initAdapter();
                }
                break;
            case EDIT_TASK:
                if(result == Activity.RESULT_OK){
                    try {
                        // A missing position defaults to -1, which fails the check below and leaves
                        // the list unchanged.
                        int position = data.getIntExtra("position", -1);
                        task = data.getStringExtra("task_return");
                        if (position >= 0) {
                            // Remove then add at the same index replaces the entry in place. An
                            // index past the end throws from remove before the list changes, and
                            // the catch below only prints it.
                            taskList.remove(position);
                            taskList.add(position, task);
                        }
                        initAdapter();
                    }catch(Exception e1){
                        System.out.println("e1" + e1);
                    }
                }
        }
    }

    /**
     * Rebuilds the adapter, swipe menu and both listeners on every call. With an empty list it
     * does nothing, so any earlier adapter stays in place.
     */
    public void initAdapter(){
        if(!taskList.isEmpty()) {
            taskListAdapter = new TaskListAdapter(TempTaskActivity.this, R.layout.list_task_list, taskList);
            taskListView.setAdapter(taskListAdapter);
            // Each row gets a single menu item, so menu index 0 is always this delete item,
            // matching case 0 in the menu click listener.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            TempTaskActivity.this);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                            0x25)));
                    // set item width
                    deleteItem.setWidth(dp2px(90));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            taskListView.setMenuCreator(creator);
            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent add = new Intent(TempTaskActivity.this, TempTaskAddActivity.class);
                    // The index is sent out and comes back with the result, so the edited task
                    // lands in the same slot. TempTaskAddActivity treats any position as edit mode.
                    add.putExtra("position", position);
                    add.putExtra("task", taskList.get(position));
                    startActivityForResult(add, EDIT_TASK);
                }
            });
            taskListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            // delete  the task from the task list
                            // notify the data change
                            taskList.remove(position);
                            // The deletion changes taskList directly, and the existing adapter is
                            // told to redraw instead of being rebuilt through initAdapter.
                            taskListAdapter.notifyDataSetChanged();
                            taskListView.refreshDrawableState();
                            break;
                    }
                }
            });
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 90 dp at density
     * 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Same rule as the back button.
     */
    public void onBackPressed(){
        if(taskList != null){
            if(taskList.size()<7) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("task_return", taskList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                Toast.makeText(this, "The task number couldn't be more than 6", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onBackPressed();
        }
    }
}
