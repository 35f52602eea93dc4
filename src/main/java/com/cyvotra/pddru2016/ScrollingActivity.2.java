package com.cyvotra.pddru2016;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.cyvotra.util.MainViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

public class ScrollingActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener
{
	private int count = 0;
	public Bitmap bitmap = null;
	public CountDownTimer answerTimer = null;
	public int elapsedSeconds = 0;
	public Timer timer = null;
	public int appBarTicks = 0;
	public int answerCount = 0;
	public int lastIndex = -1 , selectedIndex = -1 , attemptCount = 0;
	public boolean drawerOpen = false;
	public DrawerLayout drawerLayout = null;
	public NavigationView navigationView = null;
	public TextView titleView = null;
	public Toolbar toolbar = null;
	public Button startButton = null;
	public CheckBox firstCheckBox = null;
	public CheckBox secondCheckBox = null;
	public RecyclerTabLayout tabLayout;
	public CollapsingToolbarLayout collapsingToolbar = null;
	public AppBarLayout appBarLayout = null;
	public AppBarLayout.OnOffsetChangedListener offsetListener = null;
	public Button actionButton = null;
	public TextView counterText = null;
	public CoordinatorLayout coordinatorLayout = null;
	public FloatingActionButton fab = null;
	public WebView webView = null;
	public Animation fadeInAnimation = null , fadeOutAnimation = null , slideAnimation = null;

	private ScreenPagerAdapter pagerAdapter = null;
	private MainViewPager viewPager = null;

	private void advanceQuiz(int origPageIndex)
	{
		MyApp.appState.dirty = true;
		// In recovery, any page index is treated as 0, which always reaches the default branch.
		if (QuestionData.inRecovery) {
			origPageIndex = 0;
		}
		switch (origPageIndex) {
			case 10: {
				onChangeMode(
						(MyApp.appState.finished ? 3 :
								(MyApp.appState.examStarted ? 4 :
										(MyApp.appState.practiceStarted ? 5 :
												3))), 2);
				break;
			}
			case 9: {
				onChangeMode(2, 2);
				break;
			}
			case 8: {
				onChangeMode(1, 2);
				break;
			}
			case 7: {
				if (MyApp.appState.blockMode) {
					// Blocks wrap at 4 and topics wrap at the length of the topic table, so block
					// index 3 goes back to 0.
					if (MyApp.appState.ticketIndex + 1 < 4) {
						MyApp.appState.ticketIndex
								= MyApp.appState.ticketIndex + 1;
					} else {
						MyApp.appState.ticketIndex = 0;
					}
					QuestionData.statusText = "Запущен блок: "
											  + (MyApp.appState.ticketIndex + 1);
				} else {
					int count = QuestionData.topics.length;
					if (MyApp.appState.ticketIndex + 1 < count) {
						MyApp.appState.ticketIndex
								= MyApp.appState.ticketIndex + 1;
					} else {
						MyApp.appState.ticketIndex = 0;
					}
					QuestionData.statusText = "Запущена тема: "
											  + (MyApp.appState.ticketIndex + 1);
				}
				onChangeMode(
						MyApp.appState.ticketIndex , 5);
				break;
			}
			case 6: {
				if (MyApp.appState.finished) {
					onChangeMode(5 , 1);
				} else {
					int mode;
					if (MyApp.appState.examStarted) {
						mode = 6;
					} else if (MyApp.appState.practiceStarted) {
						mode = 7;
					} else {
						if (!MyApp.appState.ticketMode) {
							// Without ticketMode this cycles through tickets 0 to 39. With it,
							// this cycles through questions 0 to 19 of the current ticket. Either
							// one wraps to 0, so 39 becomes 0.
							if (MyApp.appState.ticketIndex + 1 < 40) {
								MyApp.appState.ticketIndex
										= MyApp.appState.ticketIndex + 1;
							} else {
								MyApp.appState.ticketIndex = 0;
							}
							QuestionData.statusText = "Запущен билет: "
													  + (MyApp.appState.ticketIndex + 1);
							onChangeMode(
									MyApp.appState.ticketIndex , 4);
							// Return early so the onChangeMode(mode, 1) below is not also run for
							// this ticket.
							return;
						}
						if (MyApp.appState.questionIndex + 1 < 20) {
							MyApp.appState.questionIndex
									= MyApp.appState.questionIndex + 1;
						} else {
							MyApp.appState.questionIndex = 0;
						}
						QuestionData.statusText = "Запущен вопрос: "
												  + (MyApp.appState.questionIndex + 1);
						onChangeMode(
								MyApp.appState.questionIndex , 4);
						return;
					}
					onChangeMode(mode , 1);
				}
				break;
			}
			default: {
				// Recovery stays on, so every later call is routed back into this branch until the
				// flag is cleared elsewhere.
				QuestionData.inRecovery = true;
				int tmp = 0;
				// first unanswered question and first question answered wrong
				int index = -1 , index2 = -1;
				// answerStates holds 800 entries: 0 means unanswered and 2 means answered wrong.
				// The scan stops as soon as both a first unanswered and a first wrong entry are
				// found.
				while (tmp < 800) {
					byte b = MyApp.appState.answerStates[tmp];
					if (b != 0) {
						if (b == 2 && index2 == -1) {
							index2 = tmp;
						}
					} else if (index == -1) {
						index = tmp;
					}
					if (index2 != -1 && index != -1) {
						break;
					}
					tmp = tmp + 1;
				}
				// A wrong answer outranks an unanswered one. Twenty questions make a ticket, so
				// entry 437 gives ticketIndex 21, shown to the user as ticket 22.
				if (index2 != -1) {
					MyApp.appState.hardMode = false;
					QuestionData.roundAttempts = 0;
					MyApp.appState.ticketMode = false;
					MyApp.appState.ticketIndex = index2 / 20;
					QuestionData.statusText = "Есть ошибки в билете "
											  + (MyApp.appState.ticketIndex + 1)
											  + ", повторите его!";
					onChangeMode(
							MyApp.appState.ticketIndex , 4);
				} else if (index != -1) {
					MyApp.appState.hardMode = false;
					QuestionData.roundAttempts = 0;
					MyApp.appState.ticketMode = false;
					MyApp.appState.ticketIndex = index / 20;
					QuestionData.statusText = "Изучите непройденный билет "
											  + (MyApp.appState.ticketIndex + 1)
											  + "!";
					onChangeMode(
							MyApp.appState.ticketIndex , 4);
				} else {
					// Once every question is answered correctly, roundAttempts sets the step.
					// Calls 1 to 9 give a random ticket, and the first of them also turns hardMode
					// on. Call 10 gives all questions at once, calls 11 to 20 give the exam, and
					// call 21 onward gives the marathon mode.
					QuestionData.roundAttempts = QuestionData.roundAttempts + 1;
					if (QuestionData.roundAttempts < 10) {
						MyApp.appState.ticketMode = false;
						MyApp.appState.ticketIndex
								= new Random().nextInt(40);
						if (MyApp.appState.hardMode) {
							QuestionData.statusText = "Изучите случайный билет "
													  + (MyApp.appState.ticketIndex + 1) + "!";
						} else {
							MyApp.appState.hardMode = true;
							QuestionData.statusText
									= "Повышена сложность (вопросы случайно). "
									  + "Изучите случайный билет "
									  + (MyApp.appState.ticketIndex + 1) + "!";
						}
						onChangeMode(
								MyApp.appState.ticketIndex , 4);
					} else if (QuestionData.roundAttempts < 11) {
						MyApp.appState.hardMode = true;
						MyApp.appState.ticketMode = false;
						QuestionData.statusText = "Попробуйте свои силы во всех вопросах сразу!";
						onChangeMode(5 , 1);
					} else if (QuestionData.roundAttempts < 21) {
						if (QuestionData.roundAttempts == 11) {
							QuestionData.statusText = "Хорошо! Вы изучили все билеты! "
													  + "Пройдите экзамен!";
						} else {
							// The exam attempt shown is roundAttempts minus 10, so call 12 reports
							// attempt 2.
							QuestionData.statusText = "Пройдите экзамен (попытка "
													  + (QuestionData.roundAttempts - 10) + ")!";
						}
						onChangeMode(2 , 2);
					} else {
						QuestionData.statusText = "Отлично! Вы без ошибок прошли экзамены! "
												  + "Пройдите марафон!";
						onChangeMode(3 , 2);
					}
				}
				break;
			}
		}
	}

	public static void replaceAll(
			StringBuilder stringBuilder , String old , String replacer)
	{
		int replacerLength = replacer.length();
		int index = stringBuilder.indexOf(old);
		while (index != -1) {
			stringBuilder.replace(index ,
					index + old.length() , replacer);
			// Searching again from past the inserted text keeps a replacer that contains old from
			// being matched again. Without this, the loop would never end.
			index += replacerLength;
			index = stringBuilder.indexOf(old , index);
		}
	}

	void setupWebView()
	{
		if (webView == null) {
			return;
		}
		if (MyApp.appState.gestureLevel > 0) {
			final FlingGestureListener gl = new FlingGestureListener();
			gl.attachWebView(
					MyApp.appState.getContext() , webView);
			final GestureDetectorCompat detector =
					new GestureDetectorCompat(
							MyApp.appState.getContext() , gl);
			View.OnTouchListener otl = new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v , MotionEvent event)
				{
					// performClick keeps click handling and accessibility services informed.
					// Returning the detector's result lets events it does not consume reach the
					// WebView's own scrolling and zooming.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.performClick();
					}
					return detector.onTouchEvent(event);
				}
			};
			webView.setOnTouchListener(otl);
		}
		WebSettings webSettings = webView.getSettings();
		if (webSettings != null) {
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setTextZoom(MyApp.appState.textZoom);
		}
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view , String url)
			{
				if (MyApp.appState.webStage == 1) {
					MyApp.appState.webStage = 2;
				} else if (MyApp.appState.webStage == 2) {
					MyApp.appState.webStage = 3;
				} else if (MyApp.appState.webStage == 3) {
					// Stage 3 follows the reload started in onReceivedError. It reapplies the
					// saved fragment through JavaScript, which is why JavaScript is enabled in the
					// settings above. An empty anchor skips this step.
					if (view != null) {
						if (!MyApp.appState.anchor
								.equalsIgnoreCase("")) {
							view.loadUrl("javascript:location.hash = '"
										 + MyApp.appState.anchor + "';");
						}
					}
					MyApp.appState.webStage = 4;
				} else if (MyApp.appState.webStage == 4) {
					if (view != null) {
						final Bundle bundle = new Bundle(400000);
						view.saveState(bundle);
						int index , len;
						// The current history position is moved back two entries, but never below
						// 0.
						index = bundle.getInt("index" , 0) - 2;
						bundle.putInt("index" , (index < 0) ? 0 : index);
						final ArrayList<?> history = (ArrayList<?>) bundle
								.getSerializable("history");
						if (history != null) {
							// drop up to two of the newest history entries
							for (index = history.size() - 1 , len = 0;
								 len < 2 && index != 0; ++len , --index) {
								try {
									history.remove(index);
								} catch (final Exception ignored) {
								}
							}
							bundle.putSerializable("history" , history);
						}
						view.restoreState(bundle);
						view.requestLayout();
					}
					MyApp.appState.webStage = 0;
				}
			}

			@Override
			public void onReceivedError(
					WebView view , int errorCode , String description , String failingUrl)
			{
				// Only the text between the first and second '#' is kept as the anchor. A URL
				// without '#' gets the default error handling.
				final String[] url2 = failingUrl.split("#");
				if (url2.length > 1) {
					// Stage 1 begins the sequence 1, 2, 3, 4, 0 that onPageFinished moves through,
					// one step per finished page load.
					MyApp.appState.webStage = 1;
					MyApp.appState.anchor = url2[1];
					view.loadUrl(url2[0]);
					view.requestLayout();
				} else {
					super.onReceivedError(
							view , errorCode , description , failingUrl);
				}
			}
		});
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// enable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_HARDWARE , null);
		} else {
			// older android version, disable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
		}
	}

	public void startTabTimer(int i)
	{
		elapsedSeconds = i;
		if (answerTimer != null) {
			answerTimer.cancel();
			answerTimer = null;
		}
		// A 5 ms timer defers the work to a later turn of the main loop. Cancelling the previous
		// timer means only the most recently selected page is applied.
		answerTimer = new CountDownTimer(5 , 5)
		{
			@Override
			public void onFinish()
			{
				// Below stage 3, pages 0 to 2 set the stage directly, and other page numbers leave
				// it unchanged. At stage 20 nothing is updated. At any other stage, the page
				// position is stored as progress.
				if (MyApp.appState.stage < 3) {
					switch (elapsedSeconds) {
						case 0: {
							MyApp.appState.stage = 0;
							break;
						}
						case 1: {
							MyApp.appState.stage = 1;
							break;
						}
						case 2: {
							MyApp.appState.stage = 2;
							break;
						}
					}
				} else if (MyApp.appState.stage == 20) {
					return;
				} else {
					MyApp.appState.progress = elapsedSeconds;
				}
				updateFab();
				updateNavigationMenu();
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
			}
		}.start();
	}

	/**
	 * This does the same resets in the same order as resetAndStartRound.
	 */
	public void resetAndStartQuiz()
	{
		if (MyApp.appState.quizActive) {
			// stop quiz
			MyApp.appState.quizActive = false;
		}
		MyApp.appState.resumable = false;
		// quizActive is set only after resetState, so the reset always starts from an inactive
		// quiz.
		MyApp.appState.resetState();
		MyApp.appState.quizActive = true;
		MyApp.appState.quizScore = 0;
		MyApp.appState.reviewMode = false;
		MyApp.appState.skipMode = false;
		MyApp.appState.errorCount = 0;
		MyApp.appState.progress = 0;
		showResumeDialog();
	}

	public void resetAndStartRound()
	{
		if (MyApp.appState.quizActive) {
			// stop quiz
			MyApp.appState.quizActive = false;
		}
		MyApp.appState.resumable = false;
		MyApp.appState.resetState();
		MyApp.appState.quizActive = true;
		MyApp.appState.quizScore = 0;
		MyApp.appState.reviewMode = false;
		MyApp.appState.skipMode = false;
		MyApp.appState.errorCount = 0;
		MyApp.appState.progress = 0;
		showResumeDialog();
	}

	public void initViews()
	{
		pagerAdapter = new ScreenPagerAdapter(
				getSupportFragmentManager());
		viewPager = findViewById(R.id.container);
		if (viewPager != null && pagerAdapter != null) {
			viewPager.setAdapter(pagerAdapter);
			// Clearing the listeners first keeps repeated calls from stacking several page
			// listeners.
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(
					new ViewPager.OnPageChangeListener()
					{
						@Override
						public void onPageScrolled(
								int position , float positionOffset , int positionOffsetPixels)
						{
						}

						@Override
						public void onPageSelected(int position)
						{
							startTabTimer(position);
						}

						@Override
						public void onPageScrollStateChanged(int state)
						{
						}
					});
		}
		tabLayout = findViewById(R.id.tabs);
		if (tabLayout != null && viewPager != null) {
			tabLayout.setupWithViewPager(viewPager);
		}
		if (fab != null) {
			fadeInAnimation = AnimationUtils.loadAnimation(
					MyApp.appState.getContext(), R.anim.rotate);
			fadeOutAnimation = AnimationUtils.loadAnimation(
					MyApp.appState.getContext(), R.anim.fab_open);
			slideAnimation = AnimationUtils.loadAnimation(
					MyApp.appState.getContext() , R.anim.fab_close);
			fab.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// Stage 0 moves to 1 and stage 1 moves to 4, and both then run
							// startMode. Stage 2 switches mode directly without startMode. Every
							// other stage ignores the click.
							switch (MyApp.appState.stage) {
								case 0: {
									MyApp.appState.stage = 1;
									break;
								}
								case 1: {
									MyApp.appState.stage = 4;
									if (slideAnimation != null) {
										fab.startAnimation(slideAnimation);
									}
									break;
								}
								case 2: {
									if (slideAnimation != null) {
										fab.startAnimation(slideAnimation);
									}
									onChangeMode(2 , 2);
									return;
								}
								default: {
									return;
								}
							}
							startMode();
						}
					});
		}
		collapsingToolbar = findViewById(R.id.toolbar_layout);
		appBarLayout = findViewById(R.id.app_bar);
		counterText = findViewById(R.id.toolbar_title);
		offsetListener = new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout , int i)
			{
				// This reacts only when the offset changes. appBarTicks is -1 only when the bar is
				// fully collapsed, meaning the offset reaches the total scroll range.
				if (i != attemptCount) {
					attemptCount = i;
					if (i == 0) {
						appBarTicks = 0;
					} else {
						if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
							appBarTicks = -1;
						} else {
							appBarTicks = 0;
						}
					}
				}
			}
		};
		if (appBarLayout != null) {
			appBarLayout.addOnOffsetChangedListener(offsetListener);
		}
		drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null && toolbar != null) {
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this , drawerLayout , toolbar ,
					R.string.navigation_drawer_open ,
					R.string.navigation_drawer_close);
			drawerLayout.addDrawerListener(toggle);
			toggle.syncState();
		}
		navigationView = findViewById(R.id.nav_view);
		if (navigationView != null) {
			navigationView.setNavigationItemSelectedListener(this);
			View headerLayout = navigationView.getHeaderView(0);
			if (headerLayout != null) {
				titleView =
						headerLayout.findViewById(R.id.navigation_drawer_title);
				if (titleView != null) {
					final String shortName = getString(R.string.app_name_short);
					String version = null;
					try {
						PackageInfo info = getPackageManager().getPackageInfo(
								getPackageName() , PackageManager.GET_META_DATA);
						version = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					if (version != null) {
						titleView.setText(
								"Билеты " + shortName + " " + version);
					} else {
						titleView.setText("Билеты " + shortName);
					}
				}
			}
		}
		loadSettings();
		// A pending drawerOpen flag is used up here and opens mode (2, 2). Otherwise only the
		// showResume flag is cleared.
		if (!drawerOpen) {
			if (MyApp.appState.showResume) {
				MyApp.appState.showResume = false;
			}
		} else {
			drawerOpen = false;
			applyMode(2 , 2);
		}
	}

}
