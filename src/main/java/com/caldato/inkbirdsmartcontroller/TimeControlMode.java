/*
 * Shows a device's countdown timer as a text readout and a circular arc, and switches the device's
 * global output on or off through a Tuya panel. Each time the screen starts, the angles are reset,
 * a new panel is created, and a device-select command is sent, and the progress dialog opens when
 * that send succeeds. Data-point updates are decoded into hex strings and sorted by their first
 * byte. They either forward to another mode screen through the handler, refresh the toggle and
 * countdown, or play an alarm sound. A Timer advances the arc every five seconds between device
 * reports, and the panel is destroyed again in onStop.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings( "deprecation" )
public class TimeControlMode extends Activity implements View.OnClickListener
{

    /**
     * Shown when the device-select send succeeds, and dismissed when a mode report arrives,
     * whether it updates this screen or switches to another mode screen.
     */
    private Dialog progressDialog;

    private String gwId;
    private String devAdd;
    private boolean isMaster;

    private DrawCircle drawCircle;
    private ToggleButton toggleButton;
    private TextView tv_CountDown, globalControl;
    private Timer timer;

    private MediaPlayer mediaPlayer;

    /**
     * Fixed start angle passed to the circle on every redraw; only the sweep changes.
     */
    private final float startA = -90f;
    /**
     * Arc angle derived from the last remaining-time report; it is the base that timer ticks count
     * from.
     */
    private float sweepA;
    /**
     * Angle advanced by the timer thread and drawn by the 230 handler message; it is reset to
     * sweepA when a remaining-time report arrives.
     */
    private float currentAngle;
    /**
     * Timer length in seconds from the last subtype 03 report; it stays 0 until one arrives, which
     * blocks the angle calculations.
     */
    private float total;
    private float remain;
    /**
     * Degrees added per five-second tick, equal to 30 / total.
     */
    private float anglePerTick;

    private TuyaSmartPanel mTuyaSmartPanel;
    private IControlCallback mIControlCallback;

    /**
     * Runs on the thread that created the activity, so timer and panel callbacks post here to
     * touch views. Codes 0, 1 and 2 close this screen and open another mode screen, passing the
     * ids along with the status byte in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg )
        {
            Intent intent;
            switch( msg.what )
            {
                case 2:
                    progressDialog.dismiss();
                    intent = new Intent( TimeControlMode.this, CookingMode.class );
                    intent.putExtra( "gwId", gwId );
                    intent.putExtra( "devAdd", devAdd );
                    intent.putExtra( "status", msg.arg1 );
                    startActivity( intent );
                    finish();
                    break;
                case 1:
                    progressDialog.dismiss();
                    intent = new Intent( TimeControlMode.this, HumidityControlMode.class );
                    intent.putExtra( "gwId", gwId );
                    intent.putExtra( "devAdd", devAdd );
                    intent.putExtra( "status", msg.arg1 );
                    startActivity( intent );
                    finish();
                    break;
                case 0:
                    progressDialog.dismiss();
                    intent = new Intent( TimeControlMode.this, TempControlMode.class );
                    intent.putExtra( "gwId", gwId );
                    intent.putExtra( "devAdd", devAdd );
                    // Only the temperature screen receives isMaster.
                    intent.putExtra( "isMaster", isMaster );
                    intent.putExtra( "status", msg.arg1 );
                    startActivity( intent );
                    finish();
                    break;
                case 230:
                    // Periodic redraw of the countdown circle
                    DrawCountDown( currentAngle );
                    break;
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_time_control_model );
        gwId = getIntent().getStringExtra( "gwId" );
        devAdd = getIntent().getStringExtra( "devAdd" );
        int status = getIntent().getIntExtra( "status", 0 );
        // Defaults to true when the caller supplies no flag; the value is only forwarded to the
        // temperature screen.
        isMaster = getIntent().getBooleanExtra( "isMaster", true );
        progressDialog = InkbirdSmartController.getDialog( TimeControlMode.this );
        // Any touch on the layout silences a playing alarm. Returning false lets the touch still
        // reach the child views.
        findViewById( R.id.lo_Time_Control ).setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                if( mediaPlayer != null )
                {
                    mediaPlayer.stop();
                }
                return false;
            }
        } );
        drawCircle = (DrawCircle) findViewById( R.id.dc_Time_CountDown );
        tv_CountDown = (TextView) findViewById( R.id.tv_Time_CountDown );
        globalControl = (TextView) findViewById( R.id.tv_Time_GlobalControl );
        findViewById( R.id.lo_TimeControl_Back ).setOnClickListener( this );
        findViewById( R.id.lo_TimeControl_Set ).setOnClickListener( this );
        drawCircle.setOnCheckedChangeListener( new DrawCircle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( final DrawCircle drawCircle, boolean isChecked )
            {
                // Each checked event schedules a new Timer, first firing after 5 s and then every
                // 5 s. Unchecking cancels the Timer held in the field.
                if( isChecked )
                {
                    timer = new Timer();
                    timer.schedule( new TimerTask() {
                        @Override
                        public void run()
                        {
                            handler.sendMessage( handler.obtainMessage( 230 ) );
                            currentAngle = currentAngle + anglePerTick;
                            // Stops after the twelfth tick past sweepA, since 12 ticks is the
                            // first count above 11.5. That is about 60 seconds without a fresh
                            // device report, because each report resets currentAngle to sweepA.
                            if( currentAngle > sweepA + anglePerTick * 11.5 )
                            {
                                timer.cancel();
                                drawCircle.setChecked( false );
                            }
                        }
                    }, 5000, 5000 );
                }
                else
                {
                    if( timer != null )
                    {
                        timer.cancel();
                    }
                }
            }
        } );
        toggleButton = (ToggleButton) findViewById( R.id.tb_TimeControl_GlobalControl );
        // Any nonzero status counts as ON.
        if( status == 0 )
        {
            globalControl.setText( "OFF" );
            toggleButton.setChecked( false );
        }
        else
        {
            globalControl.setText( "ON" );
            toggleButton.setChecked( true );
        }
        toggleButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // The toggle state has already flipped when this runs, so checked means the user
                // just switched it on.
                if( toggleButton.isChecked() )
                {
                    globalControl.setText( "ON" );
                    mTuyaSmartPanel.send( Command.GlobalControl( devAdd, true ), mIControlCallback );
                }
                else
                {
                    // Switching off also clears the countdown text, stops the timer and empties
                    // the arc before sending the off command.
                    tv_CountDown.setText( "00:00" );
                    drawCircle.setChecked( false );
                    DrawCountDown( 0 );
                    globalControl.setText( "OFF" );
                    mTuyaSmartPanel.send( Command.GlobalControl( devAdd, false ), mIControlCallback );
                }
            }
        } );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Resets the arc on every start, because the panel and its reports are rebuilt below after
        // onStop destroyed the old ones.
        drawCircle.setChecked( false );
        sweepA = 0f;
        currentAngle = 0f;
        DrawCountDown( sweepA );
        // Result callback for global on/off commands; both outcomes are ignored.
        mIControlCallback = new IControlCallback() {

            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError( String code, String error )
            {
            }
        };
        mTuyaSmartPanel = new TuyaSmartPanel( gwId, gwId, new IDevicePanelCallback() {

            @Override
            public void onRemoved()
            {
            }

            @Override
            public void onStatusChanged( boolean online )
            {
            }

            @Override
            public void onNetworkStatusChanged( boolean status )
            {

            }

            @Override
            public void onGWRelationUpdate()
            {
            }

            @Override
            public void onDevInfoUpdate( String devId )
            {

            }

            @Override
            public void onDpUpdate( String devId, String dp )
            {
                // Drops the first six and last two characters of the data-point string,
                // Base64-decodes the rest, and turns the bytes into a hex string whose first two
                // characters pick the message type.
                String s = dp.substring( 6, dp.length() - 2 );
                String info = HexUtil.bytesToHexString( Base64.decodeBase64( s.getBytes() ) );
                System.out.println( "t:" + info );
                switch( info.substring( 0, 2 ) )
                {
                    case "81":
                        // Characters 2 to 18 must equal devAdd exactly, so reports for other
                        // devices are ignored. Characters 18 to 20 give the mode subtype.
                        if( info.substring( 2, 18 ).equals( devAdd ) )
                        {
                            Message msg = new Message();
                            // The byte at characters 20 to 22 is read as hex; for example "01"
                            // becomes 1 and is forwarded as the next screen's status.
                            msg.arg1 = Integer.parseInt( info.substring( 20, 22 ), 16 );
                            switch( info.substring( 18, 20 ) )
                            {
                                case "00":
                                    msg.what = InkbirdSmartController.getTempControlMode();
                                    handler.sendMessage( msg );
                                    break;
                                case "01":
                                    msg.what = InkbirdSmartController.getHumidityControlMode();
                                    handler.sendMessage( msg );
                                    break;
                                case "02":
                                    msg.what = InkbirdSmartController.getCookingMode();
                                    handler.sendMessage( msg );
                                    break;
                                case "03":
                                    // Subtype 03 is this screen's own mode, so it updates in place
                                    // instead of switching screens.
                                    progressDialog.dismiss();
                                    // Only the exact byte "01" shows ON; any other value shows
                                    // OFF.
                                    toggleButton.setChecked( info.substring( 20, 22 ).equals( "01" ) );
                                    if( info.substring( 20, 22 ).equals( "01" ) )
                                    {
                                        globalControl.setText( "ON" );
                                    }
                                    else
                                    {
                                        globalControl.setText( "OFF" );
                                    }
                                    String countDown = HexUtil.hexStringToString( info.substring( 22, 24 ) ) + ":" + HexUtil.hexStringToString( info.substring( 24, 26 ) );
                                    tv_CountDown.setText( countDown );
                                    // Minutes byte times 60 plus seconds byte; for example "0A"
                                    // and "1E" give 10 * 60 + 30 = 630 seconds.
                                    total = Integer.parseInt( info.substring( 22, 24 ), 16 ) * 60f + Integer.parseInt( info.substring( 24, 26 ), 16 );
                                    // With a zero total the timer is not started and anglePerTick
                                    // keeps its old value.
                                    if( total != 0 )
                                    {
                                        // For example, total 630 gives 30 / 630 ≈ 0.048 degrees
                                        // per tick.
                                        anglePerTick = 30f / total;
                                        drawCircle.setChecked( true );
                                    }
                                    break;
                            }
                        }
                        break;
                    case "84":
                        // In this message type the remaining minutes and seconds come first, at
                        // characters 2 to 6, and the device address follows at 6 to 22.
                        if( info.substring( 6, 22 ).equals( devAdd ) )
                        {
                            String countDown = HexUtil.hexStringToString( info.substring( 2, 4 ) ) + ":" + HexUtil.hexStringToString( info.substring( 4, 6 ) );
                            tv_CountDown.setText( countDown );
                            remain = Integer.parseInt( info.substring( 2, 4 ), 16 ) * 60f + Integer.parseInt( info.substring( 4, 6 ), 16 );
                            // Uses total from the last "03" message. For example, total 630 and
                            // remain 315 give 315 * 360 / 630 = 180 degrees. Before that message
                            // total is 0, and the circle is left as it is.
                            if( total != 0 )
                            {
                                sweepA = (total - remain) * 360f / total;
                                DrawCountDown( sweepA );
                                // Resyncs the timer's angle to the reported position, so ticks
                                // resume from the device value instead of the local estimate.
                                currentAngle = sweepA;
                                drawCircle.setChecked( true );
                            }
                        }
                        break;
                    case "85":
                        // This message type stops the arc, shows the output as off, and plays the
                        // alarm sound.
                        if( info.substring( 2, 18 ).equals( devAdd ) )
                        {
                            drawCircle.setChecked( false );
                            toggleButton.setChecked( false );
                            // Frees any earlier alarm player before creating a new one, so
                            // repeated messages do not keep old players.
                            if( mediaPlayer != null )
                            {
                                mediaPlayer.release();
                            }
                            // MediaPlayer.create returns a prepared player, or null on failure. It
                            // is then stopped and prepared again before start, and a null result
                            // ends in the catch block.
                            mediaPlayer = MediaPlayer.create( TimeControlMode.this, R.raw.timeup );
                            try
                            {
                                if( mediaPlayer != null )
                                {
                                    mediaPlayer.stop();
                                }
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            }
                            catch( Exception e )
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        } );
        // Asks the panel to select this device; the progress dialog opens only if the send
        // succeeds, and errors are ignored.
        mTuyaSmartPanel.send( Command.SelectDev( devAdd ), new IControlCallback() {
            @Override
            public void onSuccess()
            {
                progressDialog.show();
            }

            @Override
            public void onError( String code, String error )
            {

            }
        } );
    }

    /**
     * Always redraws from startA with the given sweep; a sweep of 0 clears the arc.
     */
    public void DrawCountDown( float sweepAngle )
    {
        drawCircle.setStartAngle( startA );
        drawCircle.setSweepAngle( sweepAngle );
        drawCircle.invalidate();
    }

    @SuppressWarnings( "ConstantConditions" )
    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.lo_TimeControl_Back:
                finish();
                break;
            // Opens the timer settings screen without finishing this one, so returning here runs
            // onStart again and re-selects the device.
            case R.id.lo_TimeControl_Set:
                Intent intent = new Intent( TimeControlMode.this, SetTimeParams.class );
                intent.putExtra( "gwId", gwId );
                intent.putExtra( "devAdd", devAdd );
                startActivity( intent );
                break;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Any key press stops a playing alarm; the key still goes to the default handling, so Back
        // keeps working.
        if( mediaPlayer != null )
        {
            mediaPlayer.stop();
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if( mediaPlayer != null )
        {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the panel created in onStart, so no device updates arrive while the screen is
        // hidden.
        mTuyaSmartPanel.onDestroy();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer may still be running if the screen is destroyed mid-countdown, so it is
        // cancelled here, and the alarm player is released.
        if( timer != null )
        {
            timer.cancel();
        }
        if( mediaPlayer != null )
        {
            mediaPlayer.release();
        }
    }
}
