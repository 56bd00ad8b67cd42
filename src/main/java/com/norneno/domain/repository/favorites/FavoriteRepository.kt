package com.norneno.domain.repository.favorites

import android.content.Context
import com.norneno.data.dto.foods.Food
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The ids of the foods the user marked favourite, kept in SharedPreferences so they outlive the app.
 */
@Singleton
class FavoriteRepository @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    private fun ids(): Set<String> = preferences.getStringSet(KEY_IDS, null) ?: emptySet()

    fun isFavorite(id: Int): Boolean = id.toString() in ids()

    /**
     * True when the mark was stored.
     */
    fun add(food: Food): Boolean = preferences.edit().putStringSet(KEY_IDS, ids() + food.id.toString()).commit()

    fun remove(id: Int): Boolean = preferences.edit().putStringSet(KEY_IDS, ids() - id.toString()).commit()

    companion object {
        private const val KEY_IDS = "favorite_ids"
    }
}
