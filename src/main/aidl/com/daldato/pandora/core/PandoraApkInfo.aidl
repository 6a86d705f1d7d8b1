package com.daldato.pandora.core;

parcelable PandoraApkInfo;
