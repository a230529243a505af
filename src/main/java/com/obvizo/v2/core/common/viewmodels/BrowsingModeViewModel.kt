package com.obvizo.v2.core.common.viewmodels

import androidx.lifecycle.*

class BrowsingModeViewModel : ViewModel()
