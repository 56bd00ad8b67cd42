package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Cart
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.feature.menu.view.FoodItemView

/**
 * The foods found by a search, one grid cell each. [items] is read live: its owner filters it in
 * place and then notifies this adapter.
 */
class SearchResultsAdapter(
    private val listener: FoodItemView.FoodListener,
    private val items: MutableList<Food>,
    private val favoriteRepository: FavoriteRepository,
    private val basket: Cart
) : RecyclerView.Adapter<MenuAdapter.FoodViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuAdapter.FoodViewHolder =
        MenuAdapter.FoodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_food, parent, false) as FoodItemView)

    override fun onBindViewHolder(holder: MenuAdapter.FoodViewHolder, position: Int) {
        val food = items[position]
        holder.view.bind(food, listener, true, favoriteRepository.isFavorite(food.id), basket)
    }
}
