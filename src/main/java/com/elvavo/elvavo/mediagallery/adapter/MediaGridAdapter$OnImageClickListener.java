package com.elvavo.elvavo.mediagallery.adapter;
