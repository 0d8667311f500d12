/*
 * Sets up the shared toolbar, the navigation drawer and the options menu for the screens that
 * extend this activity. A subclass calls actionBarStyle after setContentView, because that method
 * looks up the toolbar, the navigation view and the drawer in the inflated layout. It stores the
 * layout id and the context, and onCreateOptionsMenu later reads that layout id to hide menu
 * items. The layout id is also saved and restored across recreation. Drawer item taps start other
 * activities, and some of them finish the current screen.
 */
package com.ru.olmaths;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ru.olmaths.fragments.IdeamartDialogFragment;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.models.User;

public class BaseActivity extends AppCompatActivity{

    /**
     * Set by actionBarStyle and used to build most navigation intents and to look up the signed-in
     * user, so it is null until that method has run.
     */
    private Context context;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Position of the drawer item to mark as checked, not its resource id. -1 leaves every item
     * unchecked.
     */
    private int navItemIndex;

    /**
     * Must run after setContentView, because every view it needs is found by id in the current
     * layout. layoutId chooses between a drawer toggle and an up arrow, and it is kept for
     * onCreateOptionsMenu. itemId becomes navItemIndex. The method always returns true.
     */
    public boolean actionBarStyle(Context context,int layoutId,int itemId){

            this.layout = layoutId;
            this.context = context;
            this.navItemIndex = itemId;

            //set action bar and title
            toolbar = findViewById(R.id.action_bar);
            setSupportActionBar(toolbar);

            //set elevation for Toolbar
            getSupportActionBar().setElevation(10);

            // Only the main drawer layout gets a hamburger toggle. Every other layout gets an up
            // arrow, which onOptionsItemSelected turns into onBackPressed.
            if (layout != R.id.drawerLayoutMain){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back button
                getSupportActionBar().setHomeButtonEnabled(true); //show home button
            }
            else{
                DrawerLayout drawer = findViewById(layout);

                // The toggle links the toolbar icon to the drawer. The overridden callbacks add
                // nothing beyond the superclass behaviour.
                ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawer,toolbar,
                        R.string.drawer_open,
                        R.string.drawer_close){
                            @Override
                            public void onDrawerOpened(View drawerView){
                                super.onDrawerOpened(drawerView);

                            }
                            @Override
                            public void onDrawerClosed(View drawerView){
                                super.onDrawerClosed(drawerView);

                            }
                };
                drawer.addDrawerListener(actionBarDrawerToggle);
                // Makes the toolbar icon match the drawer's current open or closed state. Without
                // this call the icon may not show as a hamburger at first.
                actionBarDrawerToggle.syncState();
            }

            //===========================================
            // NavigationView Menu
            //===========================================

            navigationView = findViewById(R.id.nav_view);

            // controlling the visibility of menu items
            Menu nav_Menu = navigationView.getMenu();

            // The daily quiz entry is visible only when the flag is exactly 1, so any other value
            // hides it.
            if (HelperMethods.isEnableDailyQuiz == 1) {
                nav_Menu.findItem(R.id.nav_daily_quiz).setVisible(true);
            } else {
                nav_Menu.findItem(R.id.nav_daily_quiz).setVisible(false);
            }


            // Add the listener object & listen to the button pressed
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    // Home, theories and lessons finish this activity after starting the new one,
                    // so Back does not return here. The other entries leave this screen on the
                    // back stack.
                    switch (menuItem.getItemId()) {
                        case R.id.nav_profile:
                            openProfilePage();
                            break;
                        case R.id.nav_home:
                            // Opens the main screen with a request id of 0 and an empty title and
                            // message.
                            Intent home = new Intent(context, MainActivity.class);
                            home.putExtra("requestId", 0);
                            home.putExtra("title", "");
                            home.putExtra("message", "");
                            startActivity(home);
                            finish();
                            break;
                        case R.id.nav_theories:
                            // Theories and lessons open the same activity, told apart by
                            // lessonType: 0 for theories and 1 for lessons.
                            Intent lesson = new Intent(getApplicationContext(), LessonActivity.class);
                            lesson.putExtra("lessonType", 0);
                            startActivity(lesson);
                            finish();
                            break;
                        case R.id.nav_lessons:
                            Intent exercise = new Intent(getApplicationContext(), LessonActivity.class);
                            exercise.putExtra("lessonType", 1);
                            startActivity(exercise);
                            finish();
                            break;
                        case R.id.nav_all_quiz:
                            // Lesson id 0 and a total of 0 ask the question list for every lesson,
                            // with the all-quiz string as its name.
                            Intent question = new Intent(context, QuestionsListActivity.class);
                            question.putExtra("lessonId", 0);
                            question.putExtra("lessonName", getString(R.string.all_quiz));
                            question.putExtra("totalQuiz", 0);
                            startActivity(question);
                            break;
                        case R.id.nav_papers:
                            Intent hs = new Intent(context, PaperActivity.class);
                            hs.putExtra("tag", 1);
                            startActivity(hs);
                            break;
                        case R.id.nav_exam_quiz:
                            Intent examQuiz = new Intent(context, ExamQuestionActivity.class);
                            startActivity(examQuiz);
                            break;
                        case R.id.nav_daily_quiz:

                            // Uses the framework fragment manager, not the support one, to show
                            // the dialog.
                            new IdeamartDialogFragment().show(getFragmentManager(),"ideamartDialogFragment");
                            break;
                        case R.id.nav_save_questions:
                            // Opens the same question list as "all quiz", but with tag 0 in place
                            // of the lesson extras.
                            Intent savedQuestion = new Intent(context, QuestionsListActivity.class);
                            savedQuestion.putExtra("tag", 0);
                            startActivity(savedQuestion);
                            break;
                        case R.id.nav_about_app:
                            Intent intent = new Intent(context, AboutAppActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.nav_rate_us:
                            openRatingApp();
                            break;
                        case R.id.nav_message:
                            openMessagePage();
                            break;
                        case R.id.nav_privacy:
                            Intent privacy = new Intent(Intent.ACTION_VIEW);
                            privacy.setData(Uri.parse("https://legal-info.example/"));
                            startActivity(privacy);
                            break;
                        case R.id.nav_exit:
                            // Finishes only this activity. Screens below it on the back stack
                            // stay.
                            finish();
                            break;
                    }

                    // Returning false means NavigationView does not display the tapped item as
                    // selected. The checked item is set only by selectNavMenu.
                    return false;
                }
            });
            // Marks the item for this screen after the listener is in place.
            selectNavMenu();
            return true;
    }

    /**
     * Opens the profile if the stored user details have an email, and otherwise sends the user to
     * sign in first.
     */
    private void openProfilePage() {
        User user = new User();

        if(user.getDetails(context).getEmail() != null)
            startActivity(new Intent(context, ProfileActivity.class));
        else
            startActivity(new Intent(context, SignInActivity.class));
    }

    /**
     * Uses the same email check as openProfilePage, but opens the message screen when an email is
     * present.
     */
    private void openMessagePage(){
        User user = new User();

        if(user.getDetails(context).getEmail() != null){
            startActivity(new Intent(context, MessageActivity.class));
        }
        else{
            startActivity(new Intent(context, SignInActivity.class));
        }
    }

    /**
     * Tries the app store's market: URI first. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException, and the store's web page for the same package is opened in
     * its place.
     */
    public void openRatingApp(){
        String appPackageName = getPackageName();

        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appPackageName)));
        }
        catch (ActivityNotFoundException anfe){

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        }
    }

    /**
     * menu item selected
     */
    private void selectNavMenu() {
        // getItem takes a position in the menu, so itemId must be a valid position here. An
        // out-of-range value other than -1 would throw.
        if (navItemIndex != -1) {
            navigationView.getMenu().getItem(navItemIndex).setChecked(true);
        }
    }

    /**
     * Layout id passed to actionBarStyle, and 0 until then. It is saved and restored so
     * onCreateOptionsMenu can still use it after recreation.
     */
    int layout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each listed layout hides both the save and the remove items. Any other layout id,
        // including 0, leaves them as the menu resource defines them.
        switch (layout){
            case R.id.drawerLayoutMain:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutTheory:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutTheoryDetails:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutLessons:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutAboutApp:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutQuestionsList:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
            case R.id.drawerLayoutMessage:
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuRemove).setVisible(false);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow shown for non-main layouts arrives here as android.R.id.home and acts as
        // the system back action.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Stored under "layout" and read back in onRestoreInstanceState after the superclass has
        // restored its own state.
        outState.putInt("layout", layout);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        layout = savedInstanceState.getInt("layout");
    }


}
