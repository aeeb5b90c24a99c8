var H = 1, pw = ###screen_width###, ph = ###full_screen_height###;
