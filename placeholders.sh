#!/usr/bin/env bash
# Makes the lock screen's placeholder assets (one solid shape each, a word on buttons) with
# ImageMagick: bash placeholders.sh
set -e
out=src/main/assets/igaworks/pluslock/res
mkdir -p "$out"
font=DejaVu-Sans-Bold
# name width height shape(circle|round|rect|tri) colour word
while read -r name w h shape colour word; do
  [ "$word" = "-" ] && word=""
  case $shape in
    circle) draw="circle $((w/2)),$((h/2)) $((w/2)),1" ;;
    round)  draw="roundrectangle 0,0 $((w-1)),$((h-1)) $((h/4)),$((h/4))" ;;
    rect)   draw="rectangle 0,0 $((w-1)),$((h-1))" ;;
    tri)    draw="polygon 0,0 $((w-1)),0 $((w/2)),$((h-1))" ;;
  esac
  convert -size ${w}x${h} xc:none -fill "$colour" -draw "$draw" \
    -fill white -font $font -pointsize $((h/3 > 11 ? h/3 : 11)) -gravity center -annotate 0 "$word" \
    -define png:exclude-chunks=date,time "$out/$name.png"
done <<'LIST'
icon_search_naver 56 56 circle #2db400 N
icon_search_daum 56 56 circle #e0382f D
icon_search_google 56 56 circle #4285f4 G
icon_search_enter 28 26 rect #555555 -
icon_arrow_down 10 12 tri #555555 -
icon_slideUp 112 22 round #8a8a8a -
quick_menu_btn 185 31 round #3a3a3a Quick
option_menu_btn 78 80 round #555555 Menu
shortcut_call 88 88 circle #1e8e3e Call
shortcut_browser 88 88 circle #1a73e8 Web
shortcut_camera 88 88 circle #9334e6 Cam
shortcut_add 88 88 circle #5f6368 +
shortcut_dot 88 88 circle #3c3c3c -
icon_appicon_remove 48 48 circle #d93025 X
icon_appicon_download 48 48 circle #188038 v
icon_unlock_large 90 90 circle #5f6368 Open
icon_action_install_large 90 90 circle #188038 Get
icon_action_link_large 90 90 circle #1a73e8 Go
icon_action_member_large 90 90 circle #e37400 Join
icon_slideLeft 106 26 round #404040 Unlock
icon_slideRight 106 26 round #404040 Action
img_gradation 720 274 rect #101018b0 -
ic_web_l_default 98 98 circle #1a73e8 Web
ic_web_l_ani_02 98 98 circle #0b3d91 Web
ic_sign_l_default 98 98 circle #e37400 Join
ic_sign_l_ani_02 98 98 circle #8a4500 Join
ic_down_l_default 98 98 circle #188038 Get
ic_down_l_ani_02 98 98 circle #0b5323 Get
ic_mov_l_default 98 98 circle #9334e6 Play
ic_mov_l_ani_02 98 98 circle #5b1a9e Play
ic_unlock_r_default 98 98 circle #5f6368 Open
ic_unlock_r_ani_02 98 98 circle #202124 Open
img_left_guide_default 78 43 round #9aa0a6 -
img_left_guide_01 78 43 round #174ea6 -
img_left_guide_02 78 43 round #1967d2 -
img_left_guide_03 78 43 round #4285f4 -
img_left_guide_04 78 43 round #8ab4f8 -
img_right_guide_default 78 43 round #9aa0a6 -
img_right_guide_01 78 43 round #0d652d -
img_right_guide_02 78 43 round #188038 -
img_right_guide_03 78 43 round #34a853 -
img_right_guide_04 78 43 round #81c995 -
LIST
