/*
 * Reads the ingredient names from DatabaseCocktail once per fragment instance and wraps each one
 * in an unticked Ingredients. That same list goes to a fresh RAdapterIngredients on every view
 * creation. The ticks are held in the Ingredients objects themselves, so what the user ticked
 * stays on the list when the view is rebuilt. A search reads the adapter's items at the moment of
 * the tap and hands the ticked ones to the activity.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.adapter.RAdapterIngredients;
import it.torlefen.database.DatabaseCocktail;
import it.torlefen.model.Ingredients;

import java.util.ArrayList;

/**
 * Lists the ingredients of the current language to tick. The search action opens
 * SearchIngredientsTabFragment with the ticked ones, the clear action unticks all.
 */
public class SearchIngredientsFragment extends Fragment {

    View viewRoot;
    private RAdapterIngredients adapter;
    private RecyclerView mRecyclerView;
    // Kept across view recreation, so the ticks survive a return from the results.
    ArrayList<Ingredients> ingredients;

    MaterialActivity materialActivity;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_main, container, false);

        activity = getActivity();
        materialActivity = (MaterialActivity) activity;

        createList();
        // connectView sets mRecyclerView, so it must run before setAdapter below.
        connectView();

        adapter = new RAdapterIngredients(ingredients);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls,
        // and the search and clear actions never appear.
        setHasOptionsMenu(true);

        return viewRoot;
    }

    private void createList() {
        if (ingredients == null) {
            ingredients = new ArrayList<>();
            for (String name : new DatabaseCocktail(activity).getIngredientsList()) {
                ingredients.add(new Ingredients(false, name));
            }
        }
    }

    public void connectView() {
        mRecyclerView = viewRoot.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_ingredients, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchCocktails();
            return true;
        } else if (id == R.id.action_clear) {
            adapter.cleanList();
            return true;
        }
        // Other ids go to the base Fragment method, which returns false so the activity can handle
        // them.
        return super.onOptionsItemSelected(item);
    }

    private void searchCocktails() {
        // This is a new list of the same Ingredients objects, in adapter order. With nothing
        // ticked it is empty, and the results screen still opens.
        ArrayList<Ingredients> checked = new ArrayList<>();
        for (Ingredients ingredient : adapter.getItemsData()) {
            if (ingredient.isChecked()) {
                checked.add(ingredient);
            }
        }
        materialActivity.openSearchIngredientsFragment(new SearchIngredientsTabFragment(),
                SearchIngredientsTabFragment.class.getName(), checked);
    }
}
