/*
 * Shows one schedule entry read-only and acts as the passive view of a presenter/view pair.
 * onCreate builds the layout, looks up the rows and then constructs the presenter with the
 * launching Intent. Row and button taps, other than back, go to the presenter, as do the choices
 * made in dialogs. The presenter in turn calls the ScheduleView methods to fill in text, show or
 * hide optional rows with their dividers, open dialogs and start editing. Results from started
 * activities and a schedule-update broadcast are also passed to the presenter, and a launch
 * flagged as coming from the widget reopens the main tab screen on exit.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.schedule.ScheduleActivity;
import com.taltedex.calendarsimple.view.DialogHelper;
import com.taltedex.calendarsimple.view.EmojiUtils;

import java.util.List;

public class SchedulePreviewActivity extends AppCompatActivity implements ScheduleView {

    private Button rightButton;
    /**
     * Assigned only in setPresenter. Click handlers, dialog listeners, onActivityResult and the
     * receiver all dereference it, so it must be set before the user can interact with the screen.
     */
    private SchedulePresenter presenter;
    /**
     * Created in initViews and reused by showAlarms to inflate one row per reminder.
     */
    private LayoutInflater inflater;
    
    private TextView titleText;
    
    private View detailLayout;
    private TextView detailText;
    
    private View typeLayout;
    private TextView typeText;
    private View typeLine;
    
    private TextView timeText;
    
    private View alarmsLayout;
    private View alarmLine;
    private LinearLayout alarmDescLayout; // 提醒描述
    
    private View locationLayout;
    private TextView locationText;
    
    private View repeatLayout;
    private TextView repeatText;
    private View repeatLine;
    
    private View followersLayout;
    private View deleteLayout;
    private View deleteLine;
    
    private View completeLayout;       //标记完成
    private ImageView completeIcon;
    private View completeLine;
    
    private View countdownLayout;       //倒计时按钮
    private ImageView countdownIcon;
    private TextView countdownText;
    private ImageView countdownArrow;
    
    private View shareLayout;   //分享按钮
    
    private TextView contentText;
    private TextView descText;
    
    /**
     * Written by the repeat dialog's list listener and read by its OK listener. The two anonymous
     * listeners share a field because anonymous classes can only capture final locals.
     */
    private int selectedRepeat;

    /**
     * One third of the screen width after 50dp is taken off; for example, a 1080px screen at
     * density 3 gives (1080 - 150) / 3 = 310px.
     */
    private int itemWidth;
    /**
     * Plays the same role as selectedRepeat for showChoiceDialog; -1 is never stored here, it is
     * only passed to the presenter when the dialog has no items.
     */
    private int selectedChoice;

	/**
	 * Pixels per dp, read first in onCreate because itemWidth and the image offsets in setContent
	 * depend on it.
	 */
	private float density;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        density = this.getResources().getDisplayMetrics().density;
        
        itemWidth = (int) ((StatusBarUtils.getScreenWidth(this) - 50 * density) / 3);
        
        // Must run before setContentView; the window rejects feature requests once content has
        // been installed.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_preview_activity);

        StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.main_color));

        // The widget extra is read only when present, so fromWidget keeps its default false for
        // ordinary launches.
        if (getIntent().hasExtra("widget4x3_add_schedule")) {
            fromWidget = getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }

        // Views are looked up before the presenter is built, so any view method it calls already
        // finds its fields set.
        initViews();

        // The instance is not stored; the presenter field is filled only through setPresenter.
        new SchedulePreviewPresenter(this, this, getIntent());
        
        // Schedule changes arrive as this broadcast and are passed on to the presenter; the
        // matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendarsimple.action.schedule.update");
        registerReceiver(receiver, filter);

    }
    
    /**
     * Forwards the update broadcast to the presenter, but not once the activity is finishing, so a
     * screen that is closing is not refreshed.
     */
    class ScheduleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.taltedex.calendarsimple.action.schedule.update") && !isFinishing()){
                SchedulePreviewActivity.this.presenter.onScheduleUpdate(intent);
            }
        }
    }
    
    /**
     * Created together with the activity, so it already exists when onCreate registers it, and
     * onDestroy unregisters this same object.
     */
    private ScheduleUpdateReceiver receiver = new ScheduleUpdateReceiver();
    
    /**
     * Package-private and false by default; it becomes true only when the launching Intent carried
     * a true widget extra.
     */
    boolean fromWidget = false;

    /**
     * Several rows reuse the same child ids (icon_image, arrow, title_text), so lookups go through
     * each row's own view; findViewById on the activity would return the first row's child
     * instead.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        
        RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.title);
        View leftView = topLayout.findViewById(R.id.left_back);
        // The back arrow is handled here rather than by the presenter, with the same steps as the
        // back key in onKeyDown.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A widget launch opens the main tab screen, with a custom transition, before this
                // screen finishes.
                if(fromWidget) {
                    Intent i = new Intent(SchedulePreviewActivity.this, MainTab.class);
                    SchedulePreviewActivity.this.startActivity(i);
                    overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }

                SchedulePreviewActivity.this.finish();
            }
        });
        titleText = (TextView)topLayout.findViewById(R.id.title_center_text);
        rightButton = (Button)topLayout.findViewById(R.id.title_right_button2);
        rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.edit();
			}
		});
        
        contentText = (TextView)findViewById(R.id.tv_context);
        descText = (TextView)findViewById(R.id.desc_text);
        
        
        View imageLayout = findViewById(R.id.image_layout);
        
        detailLayout = findViewById(R.id.lay_detail);
        detailLayout.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		presenter.openDetail();
        	}
		});
        // The detail row shows an arrow and cuts long text to one line with an ending ellipsis,
        // the same as the location row below.
        ImageView detailIcon = (ImageView)detailLayout.findViewById(R.id.icon_image);
        detailIcon.setImageResource(R.drawable.schedule_edit_item_url);
        View detailArrow = detailLayout.findViewById(R.id.arrow);
        detailArrow.setVisibility(View.VISIBLE);
        detailText = (TextView)detailLayout.findViewById(R.id.title_text);
        detailText.setSingleLine(true);
        detailText.setEllipsize(TruncateAt.END);
        View detailLine = findViewById(R.id.detail_line);
        
        // The type row is display-only: it has no click listener and its arrow is hidden. showType
        // and hideType switch it together with its divider.
        typeLayout = findViewById(R.id.lay_type);
        ImageView typeIcon = (ImageView)typeLayout.findViewById(R.id.icon_image);
        View typeArrow = typeLayout.findViewById(R.id.arrow);
        typeArrow.setVisibility(View.GONE);
        typeText = (TextView)typeLayout.findViewById(R.id.title_text);
        typeText.setSingleLine(true);
        // Opaque ARGB dark text; enableCountdown and setCountdownNone use the same value.
        typeText.setTextColor(0xFF1B1D1F);
        typeLine = findViewById(R.id.type_line);
        
        View timeLayout = findViewById(R.id.lay_time);
        ImageView timeIcon = (ImageView)timeLayout.findViewById(R.id.icon_image);
        timeIcon.setImageResource(R.drawable.schedule_edit_item_time);
        timeText = (TextView)timeLayout.findViewById(R.id.title_text);
        timeText.setTextColor(0xFF1B1D1F);

        // The alarm row carries only an icon here; the reminder text goes into alarmDescLayout.
        alarmsLayout = findViewById(R.id.lay_alarms);
        ImageView alarmsIcon = (ImageView)alarmsLayout.findViewById(R.id.icon_image);
        alarmsIcon.setImageResource(R.drawable.schedule_edit_item_alarm1);
        
        alarmDescLayout = (LinearLayout)findViewById(R.id.alarm_desc_layout);
        
        alarmLine = findViewById(R.id.alarm_line);
        
        locationLayout = findViewById(R.id.lay_location);
        locationLayout.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		presenter.openLocation();
        	}
		});
        ImageView locationIcon = (ImageView)locationLayout.findViewById(R.id.icon_image);
        locationIcon.setImageResource(R.drawable.schedule_edit_item_location);
        View locationArrow = locationLayout.findViewById(R.id.arrow);
        locationArrow.setVisibility(View.VISIBLE);
        locationText = (TextView)locationLayout.findViewById(R.id.title_text);
        locationText.setSingleLine(true);
        locationText.setEllipsize(TruncateAt.END);
        View locationLine = findViewById(R.id.location_line);
        
        // The repeat row has no click listener; showRepeat and hideRepeat switch it together with
        // repeatLine.
        repeatLayout = findViewById(R.id.lay_repeat);
        ImageView repeatIcon = (ImageView)repeatLayout.findViewById(R.id.icon_image);
        repeatIcon.setImageResource(R.drawable.schedule_edit_item_repeat);
        repeatText = (TextView)repeatLayout.findViewById(R.id.title_text);
        repeatLine = findViewById(R.id.repeat_line);
        
        followersLayout = findViewById(R.id.followers_layout);
        followersLayout.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		presenter.openFollowers();
        	}
		});
        LinearLayout gv = (LinearLayout)findViewById(R.id.follower_gridview);
        View tempView = findViewById(R.id.lay_follower);
        TextView tv = (TextView)tempView.findViewById(R.id.tv_follower_title);
        
        deleteLayout = findViewById(R.id.delete_layout);
        TextView deleteText = (TextView)findViewById(R.id.tv_delete);
        // The listener is on the delete text, not on deleteLayout, so only the text itself reacts
        // to taps.
        deleteText.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		presenter.delete();
        	}
        });
        deleteLine = findViewById(R.id.v_delete_line);
        
        // The completion state is shown only by the icon, which showCompleteMarked and
        // showCompleteUnmarked swap; the label stays fixed.
        completeLayout = findViewById(R.id.v_complete);                   //标记完成
        completeIcon = (ImageView) completeLayout.findViewById(R.id.icon_image);
        View completeArrow = completeLayout.findViewById(R.id.arrow);
        completeArrow.setVisibility(View.GONE);
        TextView completeText = (TextView)completeLayout.findViewById(R.id.title_text);
        completeText.setSingleLine(true);
        completeText.setText("标记完成");
        completeText.setTextColor(0xFF1B1D1F);
        completeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.toggleComplete();
			}
		});
        completeLine = findViewById(R.id.v_complete_line);
        
        countdownLayout = findViewById(R.id.v_countdown);     //倒计时按钮布局
        
        countdownIcon = (ImageView) countdownLayout.findViewById(R.id.icon_image);
        countdownText = (TextView)countdownLayout.findViewById(R.id.title_text);
        // Starts hidden; enableCountdown, disableCountdown and setCountdownNone change only its
        // text colour and icon.
        countdownLayout.setVisibility(View.GONE);
        countdownText.setSingleLine(true);
        countdownText.setText("以倒计时方式在日历展示");
        countdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleCountdown();
            }
        });
        
        // Removing the text's right margin and placing the arrow just after the text keeps the
        // arrow beside the label instead of at the far edge.
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) countdownText.getLayoutParams();
        lp2.setMargins(lp2.leftMargin, lp2.topMargin, 0, lp2.bottomMargin);
        
        countdownArrow = (ImageView) countdownLayout.findViewById(R.id.arrow);
        countdownArrow.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) countdownArrow.getLayoutParams();
        // A rule value of 0 removes ALIGN_PARENT_RIGHT, so only RIGHT_OF positions the arrow.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.title_text);
        countdownArrow.setLayoutParams(lp);
        // Horizontal padding equal to the text's left margin enlarges the arrow's tap area.
        countdownArrow.setPadding(lp2.leftMargin, 0, lp2.leftMargin, 0);
        // The arrow has its own listener, so taps on it go to onCountdownArrowClick and not to the
        // row's toggleCountdown.
        countdownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCountdownArrowClick();
            }
        });
        
        shareLayout = findViewById(R.id.lay_share);
        TextView shareText = (TextView)shareLayout.findViewById(R.id.title_text);
        // Like delete, the listener sits on the text rather than on the whole share row.
        shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.share();
			}
		});
        View shareLine = findViewById(R.id.lay_share_line);
    }


    /**
     * Routes returning activities to the presenter by request code. Code 1 is forwarded whatever
     * the result; 10, 133 and 134 are forwarded only on RESULT_OK; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch (requestCode) {
		case 1:
			presenter.onRequestCode1Result();
			break;
		case 10:
			if(resultCode == RESULT_OK){
				presenter.onRequestCode10Result();
			}
			
			break;
		// 133 is the request code that startScheduleEdit uses.
		case 133:   // 修改日程
			if(resultCode == RESULT_OK){
				presenter.onScheduleEdited();
			}
			break;
		case 134:
			if(resultCode == RESULT_OK){
				presenter.onRequestCode134Result();
			}
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; Android reports a leaked receiver if an
        // activity is destroyed while one is still registered.
        unregisterReceiver(receiver);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not run as well;
        // other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(fromWidget) {
                Intent i = new Intent(SchedulePreviewActivity.this, MainTab.class);
                SchedulePreviewActivity.this.startActivity(i);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

            SchedulePreviewActivity.this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setPresenter(SchedulePresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void setTitleText(String title) {
    	titleText.setText(title);
    }
    
    @Override
    public void setContent(String content) {
    	
    	// len is the length of a leading part that is handed to getEmojiDrawable; 0 means the text
    	// is set unchanged.
    	int len = EmojiUtils.getEmojiLength(content);
    	if (len == 0) {
    		contentText.setText(content);
    	} else {
    		String emojiPart = content.substring(0, len);
    		String textPart = content.substring(len);
    		// When nothing follows that part, its first and last characters are dropped and the
    		// rest becomes the text; for example, len 6 keeps characters 1 to 4. This needs len to
    		// be at least 2.
    		if (TextUtils.isEmpty(textPart)) {
    			textPart = emojiPart.substring(1, len - 1);
    		}
    		
    		// Character 0 is a placeholder that the ImageSpan replaces; the space separates the
    		// image from the text.
    		SpannableStringBuilder spannable = new SpannableStringBuilder("1 " + textPart);
    		Drawable drawable = EmojiUtils.getEmojiDrawable(this, emojiPart);
    		
    		int leftPadding = 56;
    		int rightPadding = 32;
    		
    		// Available width in raw pixels: the screen width less 56 and 32, which are not scaled
    		// by density.
    		int width = StatusBarUtils.getScreenWidth(this) - leftPadding - rightPadding;
    		// getTextScaleX is cast to int before scaling, so the default scale of 1.0 gives
    		// density and any scale below 1 gives 0.
    		int textWidth = (int) ((int) contentText.getTextScaleX() * density);
    		int textSize = (int) contentText.getTextSize();
    		int count = textPart.length();
    		
    		// A 32dp square image lifted by 2dp; at density 3 that is 96px with its top at -6.
    		int imageSide = (int) (32 * this.density);
    		
    		Rect bounds = new Rect(0, 0, imageSide, imageSide);
    		bounds.offset(0, -(int) (density * 2));
    		
    		// A rough line-wrap test: an estimated width per character times the length. With
    		// density 3, text size 48px and a 1080px screen, width is 992, and 20 characters give
    		// 20 * (3 + 48) = 1020 > 992. The image is then raised a further 12px and lines get a
    		// 1.2x multiplier plus 1px.
    		if (count * (textWidth + textSize) > width) {
    			bounds.offset(0, -(int) (density * 4));
    			contentText.setLineSpacing(1, 1.2f);
			}
    		drawable.setBounds(bounds);
    		
    		// SPAN_EXCLUSIVE_EXCLUSIVE stops the spans from growing over text inserted at their
    		// edges.
    		spannable.setSpan(new ImageSpan(drawable), 0, 1,
    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		
    		// Monospace covers index 1 to the end, which takes in both the space and the text.
    		spannable.setSpan(new TypefaceSpan("monospace"), 1, 
    				spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		
    		contentText.setText(spannable);
    		contentText.invalidate();
		}
    }
    
    @Override
    public void setTime(String time) {
    	timeText.setText(time);
    }
    
    @Override
    public void setDescription(String description) {
    	descText.setVisibility(View.VISIBLE);
    	descText.setText(description);
    }

	@Override
	public void hideDescription() {
		descText.setVisibility(View.GONE);
	}
	
	@Override
	public void showType(String type) {
		typeLayout.setVisibility(View.VISIBLE);
        typeLine.setVisibility(View.VISIBLE);
        typeText.setText(type);
	}
	
	@Override
	public void hideType() {
		typeLayout.setVisibility(View.GONE);
        typeLine.setVisibility(View.GONE);
	}
	
	@Override
	public void showAlarms(List<ReminderItem> alarms) {
		// An empty list hides the row, its divider and the descriptions together; alarms must not
		// be null.
		if (alarms.size() <= 0) {
			alarmsLayout.setVisibility(View.GONE);
	        alarmLine.setVisibility(View.GONE);
			alarmDescLayout.setVisibility(View.GONE);
		} else {
			alarmsLayout.setVisibility(View.VISIBLE);
	        alarmLine.setVisibility(View.VISIBLE);
	        alarmDescLayout.setVisibility(View.VISIBLE);
	        // Old rows are cleared first, so repeated calls replace the list rather than add to
	        // it.
	        alarmDescLayout.removeAllViews();
	        
	        int count = alarms.size();
	        for (int i = 0; i < count; i++) {
	        	ReminderItem alarm = alarms.get(i);
	        	
	        	// With a null root, the item's own layout_ attributes are not applied, so addView
	        	// gives it the LinearLayout's default parameters.
	        	View view = inflater.inflate(
	        		R.layout.schedule_alarm_desc_item_layout, null);
	        	
	        	TextView leftText = (TextView) view.findViewById(R.id.left_text);
	        	leftText.setText(alarm.getLabel());
	        	
	        	TextView rightText = (TextView) view.findViewById(R.id.right_text);
	        	rightText.setText(alarm.getValue());

	        	alarmDescLayout.addView(view);
			}
		}
	}
	
	@Override
	public void showRepeat(String repeat) {
		repeatLayout.setVisibility(View.VISIBLE);
        repeatLine.setVisibility(View.VISIBLE);
        repeatText.setText(repeat);
	}
	
	@Override
	public void hideRepeat() {
		repeatLayout.setVisibility(View.GONE);
        repeatLine.setVisibility(View.GONE);
	}
	
	@Override
	public void showCompleteMarked() {
		// Marked and unmarked both make the row and divider visible and differ only in the icon.
		completeLayout.setVisibility(View.VISIBLE);
        completeLine.setVisibility(View.VISIBLE);
        completeIcon.setImageResource(R.drawable.schedule_countdown_status);
	}
	
	@Override
	public void showCompleteUnmarked() {
		completeLayout.setVisibility(View.VISIBLE);
        completeLine.setVisibility(View.VISIBLE);
        completeIcon.setImageResource(R.drawable.schedule_none_countdown_status);
	}
	
	@Override
	public void hideComplete() {
		completeLayout.setVisibility(View.GONE);
        completeLine.setVisibility(View.GONE);
	}
	
	@Override
	public void showEditButton() {
		rightButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showDeleteButton() {
		deleteLayout.setVisibility(View.VISIBLE);
        deleteLine.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void disableCountdown() {
		// Grey text and a disabled icon. enableCountdown and setCountdownNone restore the dark
		// text and differ only in their icon.
		countdownText.setTextColor(0xFF888E92);
        countdownIcon.setImageResource(R.drawable.schedule_unable_none_countdown_status);
	}
	
	@Override
	public void setCountdownNone() {
		countdownText.setTextColor(0xFF1B1D1F);
        countdownIcon.setImageResource(R.drawable.schedule_none_countdown_status);
	}
	
	@Override
	public void hideCountdownArrow() {
		countdownArrow.setVisibility(View.GONE);
	}
	
	@Override
	public void enableCountdown() {
		countdownText.setTextColor(0xFF1B1D1F);
        countdownIcon.setImageResource(R.drawable.schedule_countdown_status);
	}
	
	@Override
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Activity.setResult stores this, and it reaches the caller only when this activity finishes.
	 */
	@Override
	public void setResultIntent(int resultCode, Intent intent) {
		setResult(resultCode, intent);
	}
	
	@Override
	public void startScheduleEdit(Intent intent) {
		 // Retargets the presenter's Intent to ScheduleActivity and keeps its extras. The 133
		 // result comes back through onActivityResult to onScheduleEdited, and the transition
		 // animation is turned off.
		 intent.setClass(this, ScheduleActivity.class);
		 startActivityForResult(intent, 133);
	     overridePendingTransition(0, 0);
	}
	
	@Override
	public void showChoiceDialog(String title, String message,
			final String[] items, int checkedItem) {
		
		DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		
		// Confirming without a tap reports the preselected item.
		selectedChoice = checkedItem;
		if (items != null && items.length > 0) {
			// The list listener only records the tap; the presenter hears of the choice only on
			// OK.
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedChoice = which;
				}
			});
		}
		
		
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 marks a confirmation from a dialog that had no list.
				if(items != null && items.length > 0){
					presenter.onChoiceConfirmed(selectedChoice);
				}else{
					presenter.onChoiceConfirmed(-1);
				}
			}
		});
		// Cancel has no listener, so the presenter is not told when the dialog is closed this way.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
		
	}
	
	@Override
	public void showRepeatDialog(String[] repeats, int checkedItem) {
		
		DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
		builder.setTitle("此日程为重复日程");
		// Like selectedChoice, this starts at the preselected option each time the dialog opens.
		selectedRepeat = checkedItem;
		builder.setSingleChoiceItems(repeats, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedRepeat = which;
			}

		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the index into repeats as last recorded by the list listener.
				presenter.onRepeatOptionSelected(selectedRepeat);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
		
	}

	/**
	 * Required by ScheduleView; the body does nothing, so a call leaves the screen unchanged.
	 */
	@Override
	public void reset() {
		
	}
    
}
