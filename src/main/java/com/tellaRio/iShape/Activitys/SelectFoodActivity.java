/*
 * Lets the user search a food list, pick a food and pass the pick on to the add-food screen, then
 * closes with that screen's result. Typing in the search box re-filters the adapter. Tapping a
 * food opens AddFoodActivity through a result launcher, and an OK result with data is passed
 * straight back to this activity's caller. Long-pressing a user-created food offers edit or
 * delete. New and edited foods come back through onActivityResult, keyed by request code, and are
 * merged into the adapter. Back and the toolbar home both leave through negativeButtonAction,
 * which reports RESULT_FOOD_UPDATED when an edit came back.
 */
package com.tellaRio.iShape.Activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tellaRio.iShape.Adapters.SelectFoodMultiViewAdapter;
import com.tellaRio.iShape.App;
import com.tellaRio.iShape.Database.FoodsDBHelper;
import com.tellaRio.iShape.Dialogs.SimpleMaterialDialog;
import com.tellaRio.iShape.Enums.CallFrom;
import com.tellaRio.iShape.Interfaces.ISelectFoodRecyclerOnClick;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Models.Food;
import com.tellaRio.iShape.Other.MyLinearLayoutManager;
import com.tellaRio.iShape.R;
import com.tellaRio.iShape.Utils.AdsUtils;
import com.tellaRio.iShape.Utils.Utils;

public class SelectFoodActivity extends LanguageSupportActivity implements ISelectFoodRecyclerOnClick {
    /**
     * Request codes that tell onActivityResult whether a returning UserFoodActivity created a new
     * food or edited an existing one.
     */
    private static final int ADD_USER_CREATED_FOOD_TO_LIST = 145;
    private static final int UPDATE_USER_CREATED_FOOD_TO_LIST = 146;
    public static final String TAG = "SelectFoodActivity";


    /**
     * Result code sent to the caller, together with the MEAL_DRAWER_NEEDS_UPDATE extra set to
     * true, when at least one user food was edited here.
     */
    public static final int RESULT_FOOD_UPDATED = 2;
    public static final String MEAL_DRAWER_NEEDS_UPDATE = "MEAL_DRAWER_NEEDS_UPDATE";


    // region Layout components
    Toolbar toolbar;
    EditText foodQuerySearch;
    ImageButton clearSearchBtn;
    public ShowcaseView createFoodShowcase;
    public ShowcaseView myFoodsShowcase;
    ViewPager fragmentContainer;

    /**
     * Set only after an edit result comes back, and read in negativeButtonAction to choose the
     * result sent to the caller.
     */
    private boolean mealDrawerNeedsUpdate;

    SelectFoodMultiViewAdapter selectFoodMultiViewAdapter;
    RecyclerView foodsRecyclerView;
    public static final int FINISH_ADD_FOOD_ACTIVITY = 999;

    /**
     * Assigned in initResultCallbacks during onCreate, because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    ActivityResultLauncher<Intent> onFinishedAddFood;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_food);
        initAds();
        foodsRecyclerView = findViewById(R.id.rootRecycler);
        selectFoodMultiViewAdapter = new SelectFoodMultiViewAdapter(this,this);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        foodsRecyclerView.setLayoutManager(linearLayoutManager);
        foodsRecyclerView.setAdapter(selectFoodMultiViewAdapter);
        // The adapter must exist before init, because the search watcher filters it. init must run
        // before initShowCaseTutorials, because the tutorial posts to the toolbar that init looks
        // up.
        init();
        initResultCallbacks();
        initShowCaseTutorials();
    }

    public void initAds() {
        setupAd(getString(R.string.sfa_banner_id), null);
    }

    private void initResultCallbacks() {
        onFinishedAddFood = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only an OK result that carries data is forwarded. Any other result
                        // leaves the user on this list to pick again.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // Hands the add-food screen's data to this activity's caller
                                // unchanged and closes, so the caller gets the food as if this
                                // screen had produced it.
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }
                    }});
    }


    @Override
    public void onBackPressed() {
        // Back uses the same exit as the toolbar home button, so the update flag still reaches the
        // caller.
        negativeButtonAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            // A newly created food is added to the adapter, but mealDrawerNeedsUpdate is not set
            // for it.
            if (requestCode == ADD_USER_CREATED_FOOD_TO_LIST) {
                Food food = (Food) data.getSerializableExtra(UserFoodActivity.CREATED_FOOD);
                selectFoodMultiViewAdapter.addUserFood(food);

            }
            // An edited food replaces its adapter entry. The caller is flagged to refresh its meal
            // drawer, which may still show the old values.
            if (requestCode == UPDATE_USER_CREATED_FOOD_TO_LIST) {
                Food newFood = (Food) data.getSerializableExtra(UserFoodActivity.UPDATED_FOOD);
                selectFoodMultiViewAdapter.updateUserFood(newFood);
                mealDrawerNeedsUpdate = true;

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_sfa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.createFoodSfa:
                openNewFoodScreenAction();
                return false;
            case android.R.id.home:
                negativeButtonAction();
                return false;
        }

        return super.onOptionsItemSelected(item);
    }


    private void init() {
        toolbar = findViewById(R.id.toolbar_sfa);
        toolbar.setTitle(getString(R.string.selectFood));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_colorprimary_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        foodQuerySearch = findViewById(R.id.foodQuerySearch);
        // Focuses the search field at once, and resizes the window so the soft keyboard does not
        // cover the list.
        foodQuerySearch.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        foodQuerySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // The clear button shows only while there is query text, for example "" gives GONE
                // and "egg" gives VISIBLE.
                clearSearchBtn.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                // Every change runs the adapter filter again with the whole current text, not just
                // the changed characters.
                selectFoodMultiViewAdapter.getFilter().filter(query);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Looked up after the watcher is attached. This is fine because the watcher only touches
        // clearSearchBtn on later text changes, after init has returned.
        clearSearchBtn = findViewById(R.id.clearSearchBtn);
        clearSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this button and resets the
                // filter to the full list.
                foodQuerySearch.setText("");
            }
        });

    }


    private void initShowCaseTutorials() {
        // Posted through the toolbar's message queue so it runs after onCreate returns, once the
        // createFoodSfa menu item it targets can be found.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                createFoodShowcase = Utils.createShowCase(R.id.createFoodSfa, SelectFoodActivity.this, SharedPreferencesHelper.CREATE_FOOD_SHOTID, getString(R.string.sfaCreateFoodTitle)
                        , getString(R.string.sfaCreateFoodContent), new OnShowcaseEventListener() {

                            @Override
                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                // Only hiding the tutorial is logged; the other showcase events do
                                // nothing.
                                App.logEvent(App.SELECT_FOOD_TUTORIAL_END);
                            }

                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) { }

                            @Override
                            public void onShowcaseViewShow(ShowcaseView showcaseView) { }

                            @Override
                            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) { }
                        });
            }
        });
    }

    /**
     * Builds a two-entry list where index 0 edits the food and index 1 deletes it; the switch
     * below relies on this order.
     */
    private void openFoodLongClickDialog(Food selectedFood, int foodPos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources();

        SpannableString deleteFood = new SpannableString(res.getString(R.string.deleteFood));
        // Colors the whole delete label, from index 0 to its length, red.
        deleteFood.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorLightRed)), 0, deleteFood.length(), 0);
        CharSequence foodChoose[] = new CharSequence[]{res.getString(R.string.editFood), deleteFood};
        builder.setItems(foodChoose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editUserCreatedFood(selectedFood, foodPos);
                        break;
                    case 1:
                        String deleteMsg = getString(R.string.deleteFoodPermanently);
                        // Deletion waits for confirmation. It then removes the food from the
                        // database and from the adapter, both by the food's id.
                        SimpleMaterialDialog.createDialog(deleteMsg, true, new SimpleMaterialDialog.OnDialogFinish() {
                            @Override
                            public void onPositiveFinish() {
                                removeUserCreatedFood(selectedFood.getId());
                                selectFoodMultiViewAdapter.removeUserFood(selectedFood.getId());
                            }

                            @Override
                            public void onNegativeFinish() {
                            }
                        }).show(getSupportFragmentManager(), SimpleMaterialDialog.TAG);
                        break;
                }
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //region Action Methods
    public void negativeButtonAction() {
        AdsUtils.getInstance().doSmallAdAction(this);
        // The result is only set when an edit came back; otherwise finish returns the default
        // result.
        if(mealDrawerNeedsUpdate) {
            // Reuses the intent that started this activity as the result data, with the flag
            // added.
            Intent intent = getIntent();
            intent.putExtra(MEAL_DRAWER_NEEDS_UPDATE, mealDrawerNeedsUpdate);
            setResult(RESULT_FOOD_UPDATED, intent);
        }
        finish();
    }

    private void openNewFoodScreenAction() {
        // Hides the create-food tutorial if it is still showing before moving on to the new
        // screen.
        if (createFoodShowcase != null && createFoodShowcase.isShowing()) {
            createFoodShowcase.hide();
        }
        startActivityForResult(new Intent(this, UserFoodActivity.class), ADD_USER_CREATED_FOOD_TO_LIST);
    }
    private void editUserCreatedFood(Food selectedFood, int foodPos) {
        Intent intent = new Intent(SelectFoodActivity.this, UserFoodActivity.class);
        intent.putExtra(UserFoodActivity.SELECTED_FOOD_EXTRA, selectedFood);
        // Passes this class's TAG so UserFoodActivity can tell which screen opened it for editing.
        intent.putExtra(UserFoodActivity.CLASS_EXTRA, SelectFoodActivity.TAG);
        startActivityForResult(intent, UPDATE_USER_CREATED_FOOD_TO_LIST);
    }
    private void removeUserCreatedFood(int id) {
        FoodsDBHelper.removeUserCreatedFood(id);
    }

    /**
     * Cleared on a tap and set again after MainActivity.LIST_VIEW_ITEM_COOLDOWN, so taps in that
     * window are ignored.
     */
    private boolean canClickLvItem = true;

    @Override
    public void onItemClick(int nPos) {
        Food food;
        Object item = selectFoodMultiViewAdapter.getItem(nPos);
        // Adapter items that are not Food objects are ignored, as are taps during the cooldown.
        if(canClickLvItem && item instanceof Food) {
            food = (Food) item;
            canClickLvItem = false;
            // The call origin and meal name are copied from the intent that started this screen,
            // as built by getActivityStartIntent, and handed on to AddFoodActivity.
            CallFrom callFrom = (CallFrom) getIntent().getSerializableExtra(AddFoodActivity.CALL_FROM_EXTRA);
            String mealName = getIntent().getStringExtra(AddFoodActivity.MEAL_NAME_EXTRA);
            Intent intent  = AddFoodActivity.getActivityStartIntent(this, callFrom, food, mealName);
            onFinishedAddFood.launch(intent);
            // Debounce repeated clicks while the next screen opens
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClickLvItem = true;
                }
            }, MainActivity.LIST_VIEW_ITEM_COOLDOWN);
        }
    }

    @Override
    public void onItemLongClick(int nPos) {
        Object item = selectFoodMultiViewAdapter.getItem(nPos);
        if(item instanceof Food) {
            Food selectedFood = (Food) item;
            // Only foods from the user-created database get the edit and delete menu; a long press
            // on any other food does nothing.
            if(selectedFood.getDBType().equals(Food.DBType.USER_CREATED_FOODS_DB)) {
                openFoodLongClickDialog(selectedFood, nPos);
            }
        }
    }

    /**
     * Always marks the call as ADD_FOOD. The meal name is added only when it is non-null and
     * non-empty, so null and "" both leave the extra out.
     */
    public static Intent getActivityStartIntent(Context context, String mealName) {
        Intent intent = new Intent(context, SelectFoodActivity.class);
        intent.putExtra(AddFoodActivity.CALL_FROM_EXTRA, CallFrom.ADD_FOOD);
        if (mealName != null && !mealName.isEmpty()) {
            intent.putExtra(AddFoodActivity.MEAL_NAME_EXTRA, mealName);
        }
        return intent;
    }
}
