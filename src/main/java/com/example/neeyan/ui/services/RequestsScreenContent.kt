package com.example.neeyan.ui.services
