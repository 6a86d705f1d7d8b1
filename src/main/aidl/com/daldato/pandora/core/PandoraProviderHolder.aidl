package com.daldato.pandora.core;

parcelable PandoraProviderHolder;
