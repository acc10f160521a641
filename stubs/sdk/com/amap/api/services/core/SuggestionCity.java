// Compile-level stand-in for the AMap search SDK's SuggestionCity.
package com.amap.api.services.core;

public class SuggestionCity {
}
