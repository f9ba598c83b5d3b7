/*
 * Shows a popup menu for one meal, anchored to the given view, as soon as the object is
 * constructed, and sends each chosen action back through the adapter's update callback. Edit name
 * and duplicate open an InputDialog and pass the typed text to updateMealName or duplicateMeal.
 * Move up, move down and delete pass a code to updateRecyclerView. The object keeps the context,
 * fragment manager, meal name and callback so that the menu's click handler and the dialogs can
 * use them after show() returns.
 */
package com.tellaRio.iShape.Dialogs;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.tellaRio.iShape.Activitys.AddFoodActivity;
import com.tellaRio.iShape.Adapters.MealDrawerAdapter;
import com.tellaRio.iShape.R;

public class MealThreeDotsMenu {
    private Context mContext;
    private FragmentManager fragmentManager;
    private View anchorPoint;
    private String mealName;
    private MealDrawerAdapter.OnRecyclerViewNeedsUpdate onRecyclerViewNeedsUpdate;

    public MealThreeDotsMenu(Context context, FragmentManager fragmentManager, View anchorPoint, String mealName, MealDrawerAdapter.OnRecyclerViewNeedsUpdate onRecyclerViewNeedsUpdate) {
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        this.anchorPoint = anchorPoint;
        this.mealName = mealName;
        this.onRecyclerViewNeedsUpdate = onRecyclerViewNeedsUpdate;
        // show() is called from the constructor, so every field must be assigned above it;
        // creating the object is what puts the menu on screen.
        show();
    }


    private void show() {
        PopupMenu popup = new PopupMenu(mContext, anchorPoint);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.meal_popup_edit_name) {
                    handleMealNameEdit();
                } else if (item.getItemId() == R.id.meal_popup_duplicate) {
                    handleDuplicateMeal();
                } else if (item.getItemId() == R.id.meal_popup_moveUp) {
                    onRecyclerViewNeedsUpdate.updateRecyclerView(MealDrawerAdapter.CODE_MEALS_MOVED_UP);
                } else if (item.getItemId() == R.id.meal_popup_moveDown) {
                    onRecyclerViewNeedsUpdate.updateRecyclerView(MealDrawerAdapter.CODE_MEALS_MOVED_DOWN);
                } else if (item.getItemId() == R.id.meal_popup_delete) {
                    onRecyclerViewNeedsUpdate.updateRecyclerView(MealDrawerAdapter.CODE_DELTE);
                }

                // Returning false reports the click as not consumed; the chosen action above has
                // already run by then.
                return false;
            }
        });
        // The menu must be inflated before findItem below, or the delete item would not be found.
        popup.inflate(R.menu.meal_more_menu);


        MenuItem deleteMenuItem = popup.getMenu().findItem(R.id.meal_popup_delete);
        SpannableString s = new SpannableString(deleteMenuItem.getTitle());
        // The span runs from 0 to s.length(), so the whole delete title is drawn in the light red
        // color.
        s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorLightRed)), 0, s.length(), 0);
        deleteMenuItem.setTitle(s);

        popup.show();

    }

    /**
     * Opens a text dialog prefilled with the current meal name. It uses the same empty-name
     * message and the same maximum length as the duplicate dialog.
     */
    private void handleMealNameEdit() {
        InputDialog.newInstance(fragmentManager, new InputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(String value) {
                onRecyclerViewNeedsUpdate.updateMealName(value);
            }
        }, mContext.getString(R.string.editThisMealName), mealName, mContext.getString(R.string.mealNameCantBeEmpty), AddFoodActivity.MEAL_NAME_MAX_LENGTH);
    }

    /**
     * Unlike the rename dialog, this one starts with an empty field, so the user has to type the
     * name for the copy.
     */
    private void handleDuplicateMeal() {
        InputDialog.newInstance(fragmentManager, new InputDialog.OnInputDialogItemClickListener() {
            @Override
            public void onClick(String value) {
                onRecyclerViewNeedsUpdate.duplicateMeal(value);
            }
        }, mContext.getString(R.string.enterDuplicateMealName), "", mContext.getString(R.string.mealNameCantBeEmpty), AddFoodActivity.MEAL_NAME_MAX_LENGTH);
    }
}
