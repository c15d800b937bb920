/*
 * Shows a read-only outlined field with the selected city's name, anchored to a dropdown that
 * lists the cities. The caller owns all three state holders: the field only reads them, while the
 * menu writes the selection and the expanded flag. It must run inside an ExposedDropdownMenuBox,
 * because menuAnchor comes from that scope.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.obsalor.office.data.model.City

// Read-only city field anchoring a dropdown that lists the available cities.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CityDropdownBoxContent(
    selectedCity: MutableState<City?>,
    cityDropdownExpanded: MutableState<Boolean>,
    cities: MutableState<List<City>>
) {
    // An empty string is shown while no city is selected, and typed input is ignored. menuAnchor
    // is what positions the menu against this field.
    OutlinedTextField(
        value = selectedCity.value?.name ?: "",
        onValueChange = {},
        // `readOnly` to false if you want enable editing.
        readOnly = true,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        label = { Text("City") },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityDropdownExpanded.value)
        },
    )
    // Dismissing the menu, such as by tapping outside it, closes it without changing the
    // selection.
    DropdownMenu(
        expanded = cityDropdownExpanded.value,
        onDismissRequest = { cityDropdownExpanded.value = false },
    ) {
        // Items follow the list order, so an empty list opens an empty menu. A click stores the
        // City object and then collapses the menu, so the field redraws with the new name.
        cities.value.forEach { city ->
            DropdownMenuItem(
                text = {
                    Text(text = city.name)
                },
                onClick = {
                    selectedCity.value = city

                    // Close the menu
                    cityDropdownExpanded.value = false
                },
            )
        }
    }
}
