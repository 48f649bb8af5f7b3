low segment 2
