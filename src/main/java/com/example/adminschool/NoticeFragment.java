/*
 * Shows the fragment_notice layout with no data loading or listeners: onCreateView inflates it
 * without attaching to the container and keeps the root in view.
 */
package com.example.adminschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class NoticeFragment extends Fragment {

    @Nullable
    View view;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notice,container,false);


        return view;
    }

}
